/*
 * Copies a file chosen through a file or content Uri into the app's external cache directory and
 * reports its size. saveUriToCache gets a name from getFileName, opens the Uri through the
 * ContentResolver and pipes it into a cache file with copyStream. clearCache empties that same
 * directory, so callers clear it before a pick and copy into it after. getFileSize reads a byte
 * count back from the copied file.
 */
package com.ralledor.filemodel;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class FileUtils {


    /**
     * Pumps the whole input into the output through 2 KB buffers, then closes both buffered
     * wrappers, which also closes the streams passed in. An IOException is printed and rethrown to
     * the caller.
     */
    private static void copyStream(InputStream is, OutputStream os) throws IOException
    {
        final int buffer_size=1024*2;
        byte[] bytes=new byte[buffer_size];
        BufferedInputStream bis = new BufferedInputStream(is,buffer_size);
        BufferedOutputStream bos = new BufferedOutputStream(os,buffer_size);
        try
        {
            int count=0;
            while((count=bis.read(bytes, 0, buffer_size)) != -1)
            {
                bos.write(bytes, 0, count);
            }
            bos.flush();
            bos.close();
            bis.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Deletes only the direct children of the external cache directory. File.delete leaves
     * non-empty subdirectories in place.
     */
    public static void clearCache(Context context){
        File file = context.getExternalCacheDir();
        File[] files = file.listFiles();
        if(files != null){
            for (int i = 0; i < files.length; i++) {
                if (files[i].exists()) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Picks a name in three steps. A file Uri gives the last path segment, and a content Uri gives
     * the DISPLAY_NAME column of the first row. Anything else gives the current milliseconds plus
     * an extension from the MIME type, e.g. "<millis>.png" for image/png.
     */
    private static String getFileName(Context context, Uri uri){
        if(Objects.equals(uri.getScheme(), ContentResolver.SCHEME_FILE)){
            File file = new File(uri.getPath());
            return file.getName();
        }
        if(Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)){
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                String name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                cursor.close();
                return name;
            }
        }
        //取不到文件名时用时间戳加文件拓展名
        return System.currentTimeMillis() + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
    }

    /**
     * 读取文件大小
     */
    public static int getFileSize(File f) {
        int size = 0;
        try {
            if (f.exists()) {
                try (FileInputStream fis = new FileInputStream(f)) {
                    // On a freshly opened FileInputStream, available() gives the bytes left to
                    // read, which here is the whole file. A missing file is created empty and 0 is
                    // returned.
                    size = fis.available();
                }
            } else {
                f.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    @SuppressLint("SimpleDateFormat")
    public static String saveUriToCache(Context context, Uri uri){
        File cacheDir = context.getExternalCacheDir();
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }
        // 只保留文件名部分，防止路径穿越到缓存目录之外
        File cacheFile = new File(cacheDir, new File(getFileName(context, uri)).getName());
        Log.e("zhoux", cacheFile.getAbsolutePath());
        try(InputStream is = context.getContentResolver().openInputStream(uri)){
            // A null stream yields the literal string "null", not a null reference. Any exception
            // below yields a real null.
            if(is == null){
                return "null";
            }
            try(OutputStream os = new FileOutputStream(cacheFile)){
                copyStream(is, os);
            }
            return cacheFile.getAbsolutePath();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


}
