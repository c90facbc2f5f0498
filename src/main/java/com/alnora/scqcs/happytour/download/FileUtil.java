package com.alnora.scqcs.happytour.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * File and folder helpers on the SD card: create, read, write, copy, move and delete.
 */
public class FileUtil {

	/** True when path names an existing file (a folder does not count). */
	public static boolean fileExist(String path) {
		return new File(path).isFile();
	}

	/**
	 * Creates the folder and its parents if missing. Returns the path ending with "/", so it
	 * matches a child's getParent() + "/".
	 */
	public static String createFolders(String path) {
		new File(path).mkdirs();
		// "a/b" gives "a/b/". The mkdirs result is ignored, so an existing or uncreatable folder
		// returns the same.
		return path.endsWith("/") ? path : path + "/";
	}

	/**
	 * Creates the folder and its parents only when nothing exists at path; an existing file there
	 * is left as is.
	 */
	public static void folderExistOrCreate(String path) {
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/** Writes content as UTF-8 to path, replacing it; parent folders are created. */
	public static void createFile(String path, String content) throws IOException {
		createFile(path, content, "UTF-8");
	}

	/** Writes content in the given encoding to path, replacing it; parent folders are created. */
	public static void createFile(String path, String content, String encoding) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		// getParentFile() is null for a bare file name, which is then resolved against the working
		// directory.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), encoding);
		try {
			writer.write(content);
		} finally {
			writer.close();
		}
	}

	/** Like createFile(path, content) but a failure is only logged. */
	public static void writeFile(String path, String content) {
		try {
			createFile(path, content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The whole file as text, lines joined with "\n". */
	public static String readTxt(String path, String encoding) throws IOException {
		return readTxt(path, encoding, Integer.MAX_VALUE);
	}

	/** At most the first maxLines lines of the file, joined with "\n". */
	public static String readTxt(String path, String encoding, int maxLines) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), encoding));
		try {
			String line;
			int n = 0;
			// The limit is tested before readLine(), so no line past maxLines is read. maxLines <=
			// 0 gives "". No trailing newline is kept.
			while (n < maxLines && (line = reader.readLine()) != null) {
				if (n > 0) {
					sb.append("\n");
				}
				sb.append(line);
				n++;
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}

	/** The whole file as UTF-8 text, or "" if it cannot be read. */
	public static String readFileContext(File file) {
		try {
			return new String(readBytes(file), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Rewrites a text file from one encoding into another file in another encoding. */
	public static void convFile(String srcPath, String srcEncoding, String destPath, String destEncoding) {
		try {
			// The whole source is held in memory while it is converted.
			String content = new String(readBytes(new File(srcPath)), srcEncoding);
			createFile(destPath, content, destEncoding);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Copies src to dest, replacing dest; parent folders are created. */
	public static void copyFile(String srcPath, String destPath) throws IOException {
		File dest = new File(destPath);
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// The nested finally blocks close in even when dest cannot be opened.
		InputStream in = new FileInputStream(srcPath);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Writes all that is left of in to out; neither is closed. */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// The 8 KB buffer keeps memory flat for any stream length.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/** Moves src to dest: a rename, or a copy and delete when renaming is not possible. */
	public static void moveFile(String srcPath, String destPath) throws IOException {
		File src = new File(srcPath);
		File dest = new File(destPath);
		// An existing dest is removed first so that the rename or the copy replaces it. If the
		// copy then throws, src is kept and the old dest is already gone.
		if (dest.exists()) {
			dest.delete();
		}
		if (!src.renameTo(dest)) {
			copyFile(srcPath, destPath);
			// Reached only when copyFile() returned without an exception.
			src.delete();
		}
	}

	public static void delFile(String path) {
		delFile_Return(path);
	}

	/** Deletes the file; true if it is gone afterwards. */
	public static boolean delFile_Return(String path) {
		File f = new File(path);
		// Folders are never deleted here, so an existing folder returns false. A path that never
		// existed returns true.
		if (f.isFile()) {
			f.delete();
		}
		return !f.exists();
	}

	/** Deletes everything inside the folder and keeps the folder itself. */
	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		// listFiles() is null when path is not a folder or cannot be listed.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delFolder(f.getPath());
			} else {
				f.delete();
			}
		}
	}

	/** Deletes the folder with everything in it. */
	public static void delFolder(String path) {
		delAllFile(path);
		// Succeeds only if every child was removed, because delete() needs an empty folder.
		new File(path).delete();
	}

	private static byte[] readBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// Sized once from file.length(), so the file must stay below 2 GB for the int cast. If
			// the file is shorter when read, the tail of the array stays zero.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int len;
			while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
				off += len;
			}
			return data;
		} finally {
			in.close();
		}
	}
}
