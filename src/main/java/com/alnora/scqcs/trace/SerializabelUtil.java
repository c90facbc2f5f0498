/*
 * Static helpers that write one object with Java serialization to the file name inside folder, and
 * read it back. SaveObject creates missing folders and overwrites the file. ReadObject returns
 * null when the file is absent and passes stream and class errors to the caller.
 */
package com.alnora.scqcs.trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把对象序列化保存到 folder/name, 或从中读回
 */
public class SerializabelUtil {

	public static void SaveObject(String folder, String name, Object obj) throws IOException {
		File dir = new File(folder);
		if (!dir.exists()) {
			// The result of mkdirs is not checked. If the folder can't be created, opening the
			// file below throws FileNotFoundException.
			dir.mkdirs();
		}
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)));
		try {
			out.writeObject(obj);
			out.flush();
		} finally {
			// close runs even when writeObject throws, so the stream is released on failure too.
			out.close();
		}
	}

	/**
	 * 文件不存在时返回 null
	 */
	public static Object ReadObject(String folder, String name) throws IOException, ClassNotFoundException {
		File file = new File(folder, name);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
