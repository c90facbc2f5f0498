package com.alnora.scqcs.trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * 把对象序列化保存到 folder/name, 或从中读回
 */
public class SerializabelUtil {

	public static void SaveObject(String folder, String name, Object obj) throws IOException {
		File dir = new File(folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)));
		try {
			out.writeObject(obj);
			out.flush();
		} finally {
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
		ObjectInputStream in = new StoredObjectInputStream(new FileInputStream(file));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	// 与 MyApp.readObject 相同: 只接受 java.lang, java.util 和本应用的类
	private static class StoredObjectInputStream extends ObjectInputStream {
		StoredObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			String name = desc.getName();
			int i = 0;
			while (i < name.length() && name.charAt(i) == '[') {
				i++;
			}
			if (i > 0) {
				if (i >= name.length() || name.charAt(i) != 'L') {
					return super.resolveClass(desc);
				}
				name = name.substring(i + 1, name.length() - 1);
			}
			if (!(name.startsWith("java.lang.") || name.startsWith("java.util.") || name.startsWith("com.alnora.scqcs."))) {
				throw new InvalidClassException(desc.getName(), "Unexpected class in stored object");
			}
			return super.resolveClass(desc);
		}
	}
}
