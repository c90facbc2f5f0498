/*
 * Downloads a zip package for a tour item over HTTP into a temporary folder and extracts it into
 * app storage, reporting progress, failure and forced stops through a DownloadReturn callback.
 * downloadData and downloadAudio build the request URL and file name, then share one download
 * routine. That routine streams the file, honours a stop flag, and then unzips. Unzipping records
 * each extracted file's storage-relative path in the data or audio list, which callers read
 * afterwards through the getters.
 */
package com.alnora.scqcs.total.download;

import android.util.Log;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.total.model.DownloadDataPackageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadClass {
    /**
     * Checked once per read chunk. Nothing in this class resets it, so after stopDownload every
     * later download on the same instance stops after its first chunk.
     */
    private boolean isStopDownload = false;
    private List<String> audioList = new ArrayList<String>();
    private List<String> dataList = new ArrayList<>();
    /**
     * The two PROGRESS codes mark the phase passed to onProgress. The two ERROR codes are passed
     * to onFailed.
     */
    public static final int PROGRESS_DOWNLOAD = -120;
    public static final int PROGRESS_UNZIP = -121;
    public static final int ERROR_FILE_NOT_FOUND = -1100;
    public static final int ERROR_LOCAL_FILE_NOT_FOUND = -1101;
    public static final int FAILED_TYPE_NETWORK = -1111;
    public static final int FAILED_TYPE_SERVER = -1112;

    /**
     * These values are sent as the datatype URL parameter and also choose which path list
     * unzipping fills.
     */
    public static final int DATA_TYPE_DATA = 1;
    public static final int DATA_TYPE_AUDIO = 2;

    public void stopDownload() {
        isStopDownload = true;
    }

    private String getTmpPath() {
        return MyApp.getInstance().getStorageAudioTourPathString() + "/tmp";
    }

    /**
     * These lists hold the paths from the most recent unzip of each type. They are cleared at the
     * start of each unzip, not appended across packages.
     */
    public List<String> getDataList() {
        return dataList;
    }

    public List<String> getAudioList() {
        return audioList;
    }

    /**
     * The temporary name is built from the type and id, for example type 3 with id 12 gives
     * "3_12data.zip". Data downloads use the same name.
     */
    public boolean downloadAudio(DownloadDataPackageObject downloadDataPackageObject, DownloadReturn downloadReturn) {
        String url = getFullURL(downloadDataPackageObject.getType(), downloadDataPackageObject.getId(), DATA_TYPE_AUDIO);
        String path = getTmpPath();
        return download(downloadDataPackageObject, url, path, downloadDataPackageObject.getType() + "_" + downloadDataPackageObject.getId() + "data.zip", downloadReturn, DATA_TYPE_AUDIO);
    }

    public boolean downloadData(DownloadDataPackageObject downloadDataPackageObject, DownloadReturn downloadReturn) {
        String url = getFullURL(downloadDataPackageObject.getType(), downloadDataPackageObject.getId(), DATA_TYPE_DATA);
        String path = getTmpPath();
        return download(downloadDataPackageObject, url, path, downloadDataPackageObject.getType() + "_" + downloadDataPackageObject.getId() + "data.zip", downloadReturn, DATA_TYPE_DATA);
    }

    private String getFullURL(int type, int id, int datatype) {
        String params = "http://www.tourdata.example/tour/down?id=%d&type=%d&datatype=%d";
        // The arguments fill the placeholders in the order id, type, datatype.
        params = String.format(params, id, type, datatype);
        Log.e("devlog", params);
        return params;
    }

    /**
     * Returns true only when the zip arrived in full and extracted without an IOException. Network
     * and IO exceptions are only printed, so no onFailed or onForceStoped callback is made and the
     * result is false.
     */
    private boolean download(DownloadDataPackageObject downloadDataPackageObject, String url, String path, String fileName, DownloadReturn downloadReturn, int type) {
        checkFolderExist(path);
        boolean isDownloadOK = false;
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setConnectTimeout(20000);
            httpURLConnection.setReadTimeout(20000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.connect();
            final int contentLength = httpURLConnection.getContentLength();
            Log.e("devlog", "content_type:" + httpURLConnection.getContentType() + ",content_length:" + contentLength);
            // A response is accepted only if its content type is exactly application/zip and it
            // declares a positive length. Otherwise the caller gets ERROR_FILE_NOT_FOUND.
            if (httpURLConnection.getContentType() != null && httpURLConnection.getContentType().equals("application/zip") && contentLength > 0) {
                InputStream inputStream = httpURLConnection.getInputStream();
                File file = new File(path + "/" + fileName);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int lengh = 0;
                int nowLength = 0;
                while ((lengh = inputStream.read(buffer)) != -1) {
                    if (!isStopDownload) {
                        nowLength += lengh;
                        fileOutputStream.write(buffer, 0, lengh);
                        // The progress value is cumulative, for example chunks of 8192 and 4000
                        // bytes report 8192 and then 12192 out of contentLength.
                        downloadReturn.onProgress(downloadDataPackageObject, PROGRESS_DOWNLOAD, nowLength, contentLength, type);
                    } else {
                        break;
                    }
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                // A stopped download reports onForceStoped and deletes the partial zip instead of
                // unzipping it.
                if (isStopDownload) {
                    downloadReturn.onForceStoped(downloadDataPackageObject);
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    if (file.exists()) {
                        // A zero-sized progress event announces the unzip phase before extraction
                        // begins.
                        downloadReturn.onProgress(downloadDataPackageObject, PROGRESS_UNZIP, 0, 0, type);
                        isDownloadOK = unZipFiles(file, downloadReturn, type);
                    } else {
                        downloadReturn.onFailed(downloadDataPackageObject, ERROR_LOCAL_FILE_NOT_FOUND);
                    }
                }
            } else {
                downloadReturn.onFailed(downloadDataPackageObject, ERROR_FILE_NOT_FOUND);
            }
            httpURLConnection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isDownloadOK;
    }

    /**
     * mkdir creates only the last path component, so the parent folder must already exist.
     */
    private void checkFolderExist(String path) {
        File file = new File(path);
        boolean needCreate = false;
        if (!file.exists()) {
            needCreate = true;
        } else {
            if (!file.isDirectory()) {
                needCreate = true;
            }
        }
        if (needCreate) {
            file.mkdir();
        }
    }

    /**
     * Extracts every entry under the storage root and records each written file's path relative to
     * that root. Any IOException makes the result false and leaves the zip in place.
     */
    private boolean unZipFiles(File zipfile, DownloadReturn downloadReturn, int type) {
        boolean isUnZipOK = true;
        InputStream in = null;
        OutputStream out = null;
        ZipFile zipFile = null;
        File filePath = new File(MyApp.getInstance().getStorageAudioTourPathString());
        if (!filePath.exists()) {
            filePath.mkdir();
        }
        try {
            zipFile = new ZipFile(zipfile);
            Enumeration enumeration = zipFile.entries();
            if (type == DATA_TYPE_DATA) {
                dataList.clear();
            } else if (type == DATA_TYPE_AUDIO) {
                audioList.clear();
            }
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enumeration.nextElement();
                String zipEntryName = entry.getName();
                in = zipFile.getInputStream(entry);

                // A leading "data" folder is dropped and a name that then starts with "audio" gets
                // its own folder. For example, "data/img/a.png" becomes root/img/a.png and
                // "dataaudio/b.mp3" becomes root/audio/b.mp3. Each '*' becomes '/'.
                String outPath = (filePath.toString() + "/" + zipEntryName).replace(filePath.toString() + "/data", filePath.toString()).replace(filePath.toString() + "audio", filePath.toString() + "/audio").replaceAll("\\*", "/");
                // skip entries whose path would leave the storage folder
                if (!new File(outPath).getCanonicalPath().startsWith(filePath.getCanonicalPath() + File.separator)) {
                    in.close();
                    continue;
                }
                //判断路径是否存在,不存在则创建文件路径
                File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
                if (!file.exists()) {
                    file.mkdirs();
                }
                //判断文件全路径是否为文件夹,如果是则已在上面创建,不需要解压
                if (new File(outPath).isDirectory()) {
                    continue;
                }
                out = new FileOutputStream(outPath);
                byte[] buf1 = new byte[4096];
                int len;
                while ((len = in.read(buf1)) > 0) {
                    out.write(buf1, 0, len);
                }
                in.close();
                out.close();
                // Removing the root prefix leaves, for example, "/img/a.png", which is the form
                // stored in the lists.
                String shortPath = outPath.replace(filePath.toString(), "");
                if (type == DATA_TYPE_DATA) {
                    dataList.add(shortPath);
                } else if (type == DATA_TYPE_AUDIO) {
                    audioList.add(shortPath);
                }
            }
            // The downloaded zip is deleted only after every entry has been processed without an
            // exception.
            zipfile.delete();
        } catch (IOException e) {
            isUnZipOK = false;
            e.printStackTrace();
        }
        return isUnZipOK;
    }
}
