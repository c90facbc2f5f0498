/*
 * Turns an image request into a local file, downloading over HTTP only when the file is not
 * already on external storage. Each public Download method first makes sure the folder for its
 * size type exists, then builds a request URL from a file id, an md5 or a given link and calls
 * DownloadImage. DownloadImage maps the request to a file path, reuses an existing file or writes
 * the downloaded bytes, and reports the outcome in an ImageDownloadStatus. The size constants and
 * the mid folder name are static and shared with other classes.
 */
package com.alnora.scqcs.total.imagedownloader;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class ImageDownloaderClass {
    /**
     * Size types; they also fill the "type" query parameter and pick the storage folder.
     */
    public static int big = 1, mid = 2, small = 3;
    public static String FileBasePath = Environment.getExternalStorageDirectory().toString() + "/AudioTour";
    public static String MidPicturePathName = "thumb";
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private int TIMEOUT = 5000;
    /**
     * The ##file_id## and ##type## placeholders are filled in by getTrueUrl.
     */
    private String BaseUrl = "http://www.tourserver.example/tourUpload/image?file_id=##file_id##&type=##type##";
    private String BaseUrl2 = "http://www.tourserver.example/tourUpload/image?type=##type##&md5=##md5##";

    private String BigPicturePathName = "image";
    private String SMALLPicturePathName = "sm";


    private String getTrueUrl(int file_id, int type) {
        return BaseUrl.replace("##file_id##", "" + file_id).replace("##type##", "" + type);
    }

    private String getTrueUrl(String md5, int type) {
        return BaseUrl2.replace("##md5##", md5).replace("##type##", "" + type);
    }


    /**
     * mkdir creates one level only, so the base folder is made first and then the type folder.
     */
    private void checkFileBasePathExist(int type) {
        File file = new File(FileBasePath);
        if (!file.exists()) {
            file.mkdir();
        }
        String s = null;
        if (type == big) {
            s = BigPicturePathName;
        } else if (type == mid) {
            s = MidPicturePathName;
        } else if (type == small) {
            s = SMALLPicturePathName;
        }
        if (s != null) {
            file = new File(FileBasePath.toString() + "/" + s);
            if (!file.exists()) {
                // The .nomedia marker is written only when the type folder is newly created, so a
                // folder made elsewhere gets none.
                file.mkdir();
                File noMediaFile = new File(file.toString() + "/.nomedia");
                if (!noMediaFile.exists()) {
                    try {
                        noMediaFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the bytes, or null if the digest cannot be
     * created.
     */
    private String bytesToMD5(byte[] bs) {
        String md5str = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buff = md.digest(bs);
            md5str = bytesToHex(buff);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5str;
    }

    private String bytesToHex(byte[] bs) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bs.length; i++) {
            digital = bs[i];
            // Bytes are signed in Java, so a byte of -5 becomes 251 and prints as "fb"; a value of
            // 10 is padded to "0a" so each byte gives two characters.
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }


    public ImageDownloadStatus DownloadBigPicture(int file_id) {
        checkFileBasePathExist(big);
        return DownloadImage(null, file_id, getTrueUrl(file_id, big), big);
    }

    public ImageDownloadStatus DownloadBigPicture(String md5) {
        checkFileBasePathExist(big);
        return DownloadImage(md5, -1, getTrueUrl(md5, big), big);
    }

    public ImageDownloadStatus DownloadMidPicture(int file_id) {
        checkFileBasePathExist(mid);
        return DownloadImage(null, file_id, getTrueUrl(file_id, mid), mid);
    }

    public ImageDownloadStatus DownloadMidPicture(String md5) {
        checkFileBasePathExist(mid);
        return DownloadImage(md5, -1, getTrueUrl(md5, mid), mid);
    }

    /**
     * The link is both the request URL and the source of the local file name.
     */
    public ImageDownloadStatus DownloadMidPictureLink(String link) {
        checkFileBasePathExist(mid);
        return DownloadImage(link, -1, link, mid);
    }

    public ImageDownloadStatus DownloadSmallPicture(int file_id) {
        checkFileBasePathExist(small);
        return DownloadImage(null, file_id, getTrueUrl(file_id, small), small);
    }

    public ImageDownloadStatus DownloadSmallPicture(String md5) {
        checkFileBasePathExist(small);
        return DownloadImage(md5, -1, getTrueUrl(md5, small), small);
    }

    /**
     * Always passes false, so an existing file is returned without contacting the server.
     */
    private ImageDownloadStatus DownloadImage(String md5, int file_id, String url, int type) {
        return DownloadImage(md5, file_id, url, type, false);
    }

    private ImageDownloadStatus DownloadImage(String md5, int file_id, String url, int type, boolean needDeleteOrgFile) {
        ImageDownloadStatus imageDownloadStatus = new ImageDownloadStatus();
        String s = null;
        // An unknown type leaves s null, and the path then contains the folder name "null".
        if (type == big) {
            s = BigPicturePathName;
        } else if (type == mid) {
            s = MidPicturePathName;
        } else if (type == small) {
            s = SMALLPicturePathName;
        }
        String fileName;
        if (md5 != null) {
            // Makes the string usable as one file name: "a/b.jpg" becomes "a_b#p#jpg", so slashes
            // never create subfolders.
            fileName = md5.replace("/", "_").replace(".", "#p#");
        } else {
            fileName = file_id + "";
        }
        File file = new File(FileBasePath.toString() + "/" + s + "/" + fileName);
        try {
            // The disk copy acts as a permanent cache: its presence alone counts as success unless
            // a re-download was requested.
            if (file.exists() && file.isFile()) {
                //re-download and overwrite the existing file if requested
                if (needDeleteOrgFile) {
                    byte[] bytes = downloadImage(url);
                    // An empty or missing body leaves any existing file untouched and reports
                    // 1000.
                    if (bytes != null && bytes.length > 0) {
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        fileOutputStream.write(bytes);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        imageDownloadStatus.setStatus(10001);
                        imageDownloadStatus.setFile(file);
                    } else {
                        imageDownloadStatus.setStatus(1000);
                    }
                } else {
                    imageDownloadStatus.setStatus(10001);
                    imageDownloadStatus.setFile(file);
                }
            } else {
                byte[] bytes = downloadImage(url);
                if (bytes != null && bytes.length > 0) {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(bytes);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    imageDownloadStatus.setStatus(10001);
                    imageDownloadStatus.setFile(file);
                } else {
                    imageDownloadStatus.setStatus(1000);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (file.exists() && file.isFile()) {
                imageDownloadStatus.setStatus(10001);
                imageDownloadStatus.setFile(file);
            } else {
                imageDownloadStatus.setStatus(1000);
            }
        }
        return imageDownloadStatus;
    }


    /**
     * Reads the whole response body into memory in 4 KB chunks; timeouts and HTTP errors surface
     * as IOException from connect or getInputStream.
     */
    private byte[] downloadImage(String url) throws IOException {
        int BUF_SIZE = 1024 * 4;
        URL u = new URL(url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) u.openConnection();
        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.setDoInput(true);
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        httpURLConnection.connect();
        httpURLConnection.getContentLength();
        //get img stream
        InputStream inputStream = httpURLConnection.getInputStream();
        byte[] buffer = new byte[BUF_SIZE];
        //ins to Bytearray
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int len = -1;
        while ((len = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
            byteArrayOutputStream.flush();
        }
        byteArrayOutputStream.close();
        httpURLConnection.disconnect();
        return byteArrayOutputStream.toByteArray();
    }








}
