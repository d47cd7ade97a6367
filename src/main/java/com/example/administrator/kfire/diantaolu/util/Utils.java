/*
 * Static helpers for an Android app. They scan the device's images and group them by folder,
 * re-encode pictures as JPEG under quality or size limits, hash and hex-encode strings and bytes,
 * convert between px, dp and sp, and keep a plain string and a Gson-serialised UserInfo in files.
 * There is no state of its own. Every file-based helper builds its paths from
 * DianTaoLuApplication.cacheDir, and the image helpers load through
 * DianTaoLuApplication.imageLoader, so both must be set up before those calls. Each setter and
 * getter pair shares one file name, and the getter returns an empty or null result until the
 * setter has written that file.
 */
package com.example.administrator.kfire.diantaolu.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.bean.LocalImages;
import com.example.administrator.kfire.diantaolu.bean.SubLocalImages;
import com.example.administrator.kfire.diantaolu.bean.UserInfo;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Random;

public class Utils
{
    //得到本地文件夹下所有图片路径
    public static LocalImages listAlldir()
    {
        // The intent is never started. It only carries the external-images content URI, which
        // getData hands back as the URI to query.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri mImageUri = intent.getData();

        LocalImages mLocalImages = new LocalImages();
        // Only the DATA column, the file path of each image, is read, so the cursor's column 0 is
        // that path.
        final String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        SubLocalImages mSubLocalImages;

        Log.d("listAlldir_begin",String.valueOf(System.currentTimeMillis()));
        // 获取图片
        cursor = DianTaoLuApplication.getInstance().getContentResolver().query(mImageUri, proj, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext())
            {
                String path = cursor.getString(0);             //获取路径
                String absPath = new File(path).getAbsolutePath();
                // The grouping key is the bare parent folder name, not its full path, so
                // same-named directories under different parents share one entry.
                String folder = getFolder(absPath);   //获取文件夹

                //根据路径存入ArrayList中
                mLocalImages.mAllImagesUrl.add(absPath);

                //遍历已查询到的文件夹，将图片路径归类到相应的文件夹
                int i = 0;
                // A linear scan over the folders found so far. Work grows with images times
                // folders, which is fine for a few dozen folders.
                for (; i < mLocalImages.mFolderList.size(); i++)
                {
                    if (mLocalImages.mFolderList.get(i).mFolderUrl.equals(folder))
                    {
                        mLocalImages.mFolderList.get(i).mImagesUrl.add(absPath);
                        break;
                    }
                }

                // If the loop ran to the end without a break, no folder matched, so a new group is
                // started with this image as its first entry.
                if (i == mLocalImages.mFolderList.size())
                {
                    mSubLocalImages = new SubLocalImages();
                    mSubLocalImages.setmFolderUrl(folder);
                    mSubLocalImages.mImagesUrl.add(absPath);
                    mLocalImages.mFolderList.add(mSubLocalImages);
                }

            }
            cursor.close();
            Log.d("listAlldir_end",String.valueOf(System.currentTimeMillis()));
            return mLocalImages;
        }
        // A null cursor (the query failed or the provider is unavailable) gives null rather than
        // an empty LocalImages, so callers must check for null.
        return null;
    }


    //根据图片路径得到文件夹的名称
    public static String getFolder(String data)
    {
        // Example: "/sdcard/DCIM/Camera/a.jpg" splits into ["", "sdcard", "DCIM", "Camera",
        // "a.jpg"], and length - 2 picks "Camera". A path with no slash gives one element, so
        // index -1 throws ArrayIndexOutOfBoundsException.
        String[] filename = data.split("/");

        if (filename != null)
        {
            return filename[filename.length - 2];
        }
        return null;
    }


    /**
     * Posts an otherwise empty notification whose only default is the system sound. The random id
     * is returned so the caller can cancel it through NotificationManager.
     */
    public static int playSound()
    {
        NotificationManager mgr = (NotificationManager)DianTaoLuApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        Notification nt = new Notification();
        nt.defaults = Notification.DEFAULT_SOUND;
        // Seeding with the current time and taking a non-negative int gives an id that is unlikely
        // to collide with other notifications from the app.
        int soundId = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE);
        mgr.notify(soundId, nt);
        return soundId;
    }

    public static boolean IsEmptyString(String pStr)
    {
        boolean bResult = false;

        // Null and "" both count as empty. A string of spaces does not.
        if (pStr == null || pStr.equals(""))
        {
            bResult = true;
        }

        return bResult;
    }

    /** 
     * 实现对字符串的md5加密
     * 字符串加密后长度是32位
     */  
    public static  String getMd5(String str) 
    {
        // Returns "" instead of throwing if the MD5 algorithm is unavailable, so callers get an
        // empty string rather than an exception.
        MessageDigest md;
        try
        {
            // 生成一个MD5加密计算摘要
            md = MessageDigest.getInstance("MD5");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return "";
        }

        // Each char is narrowed to its low 8 bits, so the hash equals the MD5 of the text's bytes
        // only for characters up to 255.
        char[] carr = str.toCharArray();
        byte[] barr = new byte[carr.length];
        for(int i=0;i < carr.length;i++)
            barr[i] = (byte)carr[i];

        //计算md5函数
        byte[] md5 = md.digest(barr);

        //将md5各字节转换成16进制，要求32位，位数不足的前面补0
        StringBuffer hexValue = new StringBuffer();
        // The 16 digest bytes become 32 lowercase hex digits. For example, byte 0x0A gives val 10,
        // which is below 16, so "0" then "a" is written as "0a".
        for (int i = 0; i < md5.length; i++) 
        {
            int val = md5[i] & 0xff;
            if (val < 16)
            {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }

        return hexValue.toString();
    }



    public static boolean isGPSEnable(Context context)
    {
        // Reads the secure setting that holds the allowed location providers as one
        // comma-separated string. GPS counts as on if "gps" appears in it, and a missing setting
        // counts as off.
        String str = Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed");

        if (str != null)
        {
            return str.contains("gps");
        }

        return false;
    }


    /**
     * Re-encodes the image at pUrl as a JPEG at quality 80 into a new cache file. It returns the
     * new path on success and the unchanged pUrl otherwise, so callers can compare the result with
     * the input to see if it worked.
     */
    public static String compress(String pUrl)
    {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        Bitmap bmp = DianTaoLuApplication.imageLoader.loadImageSync("file://" + pUrl);
        int quality = 80;
        OutputStream stream = null;
        // The file name is the MD5 of the current millisecond, appended to the cache directory
        // path, so two calls in the same millisecond produce the same name.
        String pRealUrl = DianTaoLuApplication.cacheDir.getAbsolutePath() + getMd5(String.valueOf(System.currentTimeMillis()))+ ".jpg";
        try 
        {
            stream = new FileOutputStream(pRealUrl);
        } 
        catch (FileNotFoundException e) 
        {
            ReleaseManager.printLog(e.toString());
            e.printStackTrace();
        }
        // 将Bitmap压缩成JPEG图片,并写入输出流stream中
        if (bmp != null&&bmp.compress(format, quality, stream))
        {
            ReleaseManager.printLog("compress");
            pUrl = pRealUrl;
        }
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (Exception e)
            {
                ReleaseManager.printLog(e.toString());
            }
        }
        // The stream is closed before returning whether or not compression succeeded, and close
        // errors are only logged.
        return pUrl;
    }

    /**
     * Keeps lowering JPEG quality until the encoding is at most 100 KB, then writes it to a new
     * cache file and returns that path. If the image cannot be loaded or any step throws, it
     * returns the original pUrl.
     */
    public static String compressLimitKb(String pUrl)
    {
        Bitmap bmp = DianTaoLuApplication.imageLoader.loadImageSync("file://" + pUrl);
        if (bmp == null)
        {
            return pUrl;
        }
        try
        {
            String pRealUrl = DianTaoLuApplication.cacheDir.getAbsolutePath() + getMd5(String.valueOf(System.currentTimeMillis()))+".jpg";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int options = 100;
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);

            // Trace for a 300 KB first encode: the loop re-encodes at 100 and sets options to 90,
            // then encodes at 90 and sets 80, and so on, so each pass tests the quality set on the
            // pass before. If quality drops below zero, compress throws IllegalArgumentException,
            // and the catch returns the original path.
            while ( (baos.toByteArray().length/1024) > 100) {
                baos.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }

            // The buffered stream is closed before its underlying stream is flushed and closed, so
            // the bytes are written out in the first close.
            FileOutputStream fos = new FileOutputStream(pRealUrl);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            byte[] buffer = baos.toByteArray();
            bos.write(buffer, 0, buffer.length);
            bos.flush();
            bos.close();

            fos.flush();
            fos.close();
            pUrl = pRealUrl;
            return pUrl;
        }
        catch (Exception ex)
        {
            return pUrl;
        }

        
    }

    /**
     * Lowers JPEG quality until the encoding is at most 5 KB, then decodes those bytes into a new
     * Bitmap. The caller receives the lossy version, not the input. Any exception, including
     * quality going below zero, returns null.
     */
    public static Bitmap compressLimitKb(Bitmap bmp)
    {
        if (bmp == null)
        {
            return null;
        }
        try
        {
            String pRealUrl = DianTaoLuApplication.cacheDir.getAbsolutePath() + getMd5(String.valueOf(System.currentTimeMillis()))+".jpg";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ReleaseManager.printLog("compressLimitKb0:"+String.valueOf((baos.toByteArray().length/1024)));
            int options = 100;
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
            ReleaseManager.printLog("compressLimitKb1:"+String.valueOf((baos.toByteArray().length/1024)));
            // Same quality stepping as the path variant: 100 twice, then 90, 80 and so on, with a
            // limit of 5 KB, so large images may run out of quality steps before fitting.
            while ( (baos.toByteArray().length/1024) > 5) {
                ReleaseManager.printLog("compressLimitKb****:"+String.valueOf((baos.toByteArray().length/1024)));
                baos.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }

            ReleaseManager.printLog("compressLimitKb2:"+String.valueOf((baos.toByteArray().length/1024)));

            Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
            baos.reset();
            // Encoding the result at quality 100 here only feeds the size log that follows. The
            // bitmap that is returned is the decoded one.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            ReleaseManager.printLog("compressLimitKb3:"+String.valueOf((baos.toByteArray().length/1024)));

            return bitmap;
        }
        catch (Exception ex)
        {
            return null;
        }


    }


    /**
     * Shrinks the image's dimensions, not just its quality, until a quality-85 JPEG fits in size
     * KB, then returns the decoded result. The image must not be null, and size must be positive.
     */
    public static Bitmap compressLimitKb(Bitmap image,int size) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 85, baos);//质量压缩方法，以85的质量把压缩后的数据存放到baos中
        int options = 85;


        //按目标大小计算缩放比例，之后循环判断压缩后图片是否大于size kb,大于继续缩小
        float scaleSize = (float) Math.sqrt((float) (size * 1024) / baos.toByteArray().length);
        Matrix matrix = new Matrix();
        matrix.setScale(scaleSize, scaleSize);
        Bitmap resizeBmp = Bitmap.createBitmap(image, 0, 0, image.getWidth(),  image.getHeight(), matrix, true);
        baos.reset();
        resizeBmp.compress(Bitmap.CompressFormat.JPEG,options, baos);
        // If the first estimate is still too large, each pass shrinks both sides to 90 percent,
        // about 81 percent of the area, and re-encodes at quality 85 until the size is at or below
        // size * 1024 bytes.
        while ( baos.toByteArray().length> size*1024) {
            System.out.println(baos.toByteArray().length);
            matrix.setScale(0.9f, 0.9f);
            resizeBmp = Bitmap.createBitmap(resizeBmp, 0, 0, resizeBmp.getWidth(),  resizeBmp.getHeight(), matrix, true);
            baos.reset();resizeBmp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        }
        // The returned bitmap is decoded from the final JPEG bytes, so it carries the compression
        // artefacts of the encoding that met the limit.
        resizeBmp = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
        resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos2);
        ReleaseManager.printLog("compressLimitKb3:"+String.valueOf((baos2.toByteArray().length/1024)));
        return resizeBmp;
    }


    public static int px2dip(Context context, float pxValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest integer. For
        // example, at density 2.0, 45 px gives 22.5 + 0.5 = 23 dp.
        return (int) (pxValue / scale + 0.5f);
    }
    
    /**根据手机的分辨率从 dp 的单位 转成为 px(像素) */
    public static int dip2px(Context context, float dipValue) 
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, at density 1.5, 10 dp gives 15 + 0.5, which truncates to 15 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) 
    {
        // Uses scaledDensity, so the user's font-size setting is included in the result, unlike
        // px2dip.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
    
    public static double getDecimalFormat(double p)
    {
        // The pattern keeps exactly two decimals with DecimalFormat's default half-even rounding.
        // For example, 3.14159 formats as "3.14", and 0.5 formats as ".50", which parses back to
        // 0.5.
        DecimalFormat df   = new DecimalFormat("###.00");
        return Double.valueOf(df.format(p));
    }

    /**
     * Replaces the stored string. Any old file is deleted first, so passing null leaves no file,
     * and a later getSystemNew then returns "".
     */
    public static void setSystemNew(String pString)
    {
        final File rootFile = new File(DianTaoLuApplication.cacheDir.getAbsolutePath());
        final File systemNewFile = new File(DianTaoLuApplication.cacheDir.getAbsolutePath()+"systemNew.txt");

        if(!rootFile.exists() && !rootFile.isDirectory())
        {
            rootFile.mkdir();
        }

        if(systemNewFile.exists())
        {
            systemNewFile.delete();
        }

        if(pString!=null)
        {
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;

            try
            {
                systemNewFile.createNewFile();
                fos = new FileOutputStream(systemNewFile);
                bos = new BufferedOutputStream(fos);
                // getBytes uses the platform default charset, which matches the default-charset
                // decoding in getSystemNew.
                byte[] buffer = pString.getBytes();
                bos.write(buffer, 0, buffer.length);
                bos.flush();
                bos.close();

                fos.flush();
                fos.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Returns the string last saved by setSystemNew. The result is "" when the file is absent or
     * reading it fails, so an empty result cannot be told apart from an empty saved string.
     */
    public static String getSystemNew()
    {
        FileInputStream inStream = null;
        BufferedInputStream bufferedInputStream = null;

        String result = "";

        final File rootFile = new File(DianTaoLuApplication.cacheDir.getAbsolutePath());
        final File systemNewFile = new File(DianTaoLuApplication.cacheDir.getAbsolutePath()+"systemNew.txt");

        // The directory is created even on a read path, so later writes to the same cache
        // directory find it present.
        if(!rootFile.exists() && !rootFile.isDirectory())
        {
            rootFile.mkdir();
        }

        if(systemNewFile.exists())
        {
            try
            {
                inStream = new FileInputStream(systemNewFile);
                bufferedInputStream = new BufferedInputStream(inStream);

                // Decoded once read whole, so no character is split between two reads.
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final byte[] buffer = new byte[1024];
                for (int nRead = 0; (nRead = bufferedInputStream.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, nRead);
                }
                result = bytes.toString();

                bufferedInputStream.close();
                inStream.close();
            }
            catch (final Exception e)
            {
            }
        }
        else
        {
            result = "";
        }

        return result;
    }

    /**
     *设置使用移动端的用户信息
     */
    public static void setUseInfo(UserInfo pUseInfo)
    {
        // Serialised before the null check. For a null argument the JSON goes unused, since the
        // old file is only deleted.
        final String str = new Gson().toJson(pUseInfo, new TypeToken<UserInfo>() {}.getType());
        final File rootFile = new File(DianTaoLuApplication.cacheDir.getAbsolutePath());
        final File useInfoFile = new File(DianTaoLuApplication.cacheDir.getAbsolutePath()+"useInfo.txt");

        if(!rootFile.exists() && !rootFile.isDirectory())
        {
            rootFile.mkdir();
        }

        if(useInfoFile.exists())
        {
           useInfoFile.delete();
        }

        // Null clears the stored user: the file was already deleted above, and nothing is written
        // in its place.
        if(pUseInfo!=null)
        {
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;

            try
            {
                useInfoFile.createNewFile();
                fos = new FileOutputStream(useInfoFile);
                bos = new BufferedOutputStream(fos);
                byte[] buffer = str.getBytes();
                bos.write(buffer, 0, buffer.length);
                bos.flush();
                bos.close();

                fos.flush();
                fos.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     *获取使用移动端的用户信息
     */
    public static UserInfo getUseInfo()
    {
        FileInputStream inStream = null;
        BufferedInputStream bufferedInputStream = null;

        String result = "";

        final File rootFile = new File(DianTaoLuApplication.cacheDir.getAbsolutePath());
        final File useInfoFile = new File(DianTaoLuApplication.cacheDir.getAbsolutePath()+"useInfo.txt");

        if(!rootFile.exists() && !rootFile.isDirectory())
        {
            rootFile.mkdir();
        }

        if(useInfoFile.exists())
        {
            try
            {
                inStream = new FileInputStream(useInfoFile);
                bufferedInputStream = new BufferedInputStream(inStream);

                // Decoded once read whole, so no character is split between two reads.
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final byte[] buffer = new byte[1024];
                for (int nRead = 0; (nRead = bufferedInputStream.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, nRead);
                }
                result = bytes.toString();

                bufferedInputStream.close();
                inStream.close();

                return  new Gson().fromJson(result, new TypeToken<UserInfo>() {}.getType());
            }
            catch (final Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
        else
        {
            return null;
        }
        
    }


    /**
     * Writes the first len bytes as uppercase hex, two digits each. For example, {0x0A, (byte)
     * 0xFF} with len 2 gives "0AFF". len must not exceed b.length.
     */
    public static String byte2HexStr(byte[] b, int len)
    {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < len; n++)
        {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
        }
        return sb.toString().toUpperCase().trim();
    }

    public static String asciiToString(byte[] bytearray, int begin, int len)
    {
        String result = "";
        int length = bytearray.length;

        for (int i = 0; i < len; i++)
        {
            char temp = (char) bytearray[begin + i];
            result = result + temp;
        }
        return result;
    }


    /**
     * Copies len bytes starting at begin and decodes them as GBK. A range outside the array throws
     * from arraycopy, while a decoding failure yields "".
     */
    public static  String asciiToChina(byte[] bytearray, int begin, int len)
    {
        byte [] bytes = new byte[len];
        System.arraycopy(bytearray,begin,bytes,0,len);

        String s = "";
        try
        {

            s = new String(bytes,"GBK");
        }
        catch (Exception ex)
        {

        }
        return s;
    }


    /**
     * Parses pairs of hex digits of either case into bytes. For example, "1aFF" gives {0x1A,
     * (byte) 0xFF}. An odd trailing character is ignored, and any non-hex character makes the
     * result null.
     */
    public static byte[] HexStr2bytes(String str)
    {
        int l = str.length() / 2;
        byte[] ret = new byte[l];

        for (int i = 0; i < l; i++)
        {
            // The two one-character substrings rebuild the pair at positions 2i and 2i+1, which is
            // then checked byte by byte and parsed in base 16.
            String byte_str = str.substring(2 * i, 2 * i + 1) + str.substring(2 * i + 1, 2 * i + 2);
            byte[] tmp = byte_str.getBytes();

            // 0 ~ 9 ==> 48 ~ 57
            // A ~ F ==> 65 ~ 70
            // a ~ f ==> 97 ~ 102

            if (tmp[0] >= 48 && tmp[0] <= 57 || tmp[0] >= 97 && tmp[0] <= 102 || tmp[0] >= 65 && tmp[0] <= 70)
            {
                // this's legal
            }
            else
            {
                // this's illegal
                ret = null;
                break;
            }

            if (tmp[1] >= 48 && tmp[1] <= 57 || tmp[1] >= 97 && tmp[1] <= 102 || tmp[1] >= 65 && tmp[1] <= 70)
            {
                // this's legal
            }
            else
            {
                // this's illegal
                ret = null;
                break;
            }

            // The & 0x00ff has no effect on the value, since the cast to byte keeps only the low 8
            // bits anyway.
            ret[i] = (byte) (Integer.parseInt(byte_str, 16) & 0x00ff);
        }
        return ret;
    }


    /**
     * Turns ASCII hex text held in a byte array into raw bytes. It overwrites the input array with
     * digit values while it works, so callers must not reuse that array as text afterwards. Any
     * character outside 0-9, a-z or A-Z returns null.
     */
    public static byte[] String_to_hex(byte[] string)
    {
        byte[] data = new byte[string.length / 2];
        int cnt;

        for (int i = 0; i < string.length / 2; i++)
        {
            // i'th byte (string[2*i] & string[2*i+1])

            // [string 0(msb ~ lsb) ~ 9(msb ~ lsb)] == [ascii 48 ~ 57]
            // [string A(msb ~ lsb) ~ F(msb ~ lsb)] == [ascii 65 ~ 70]
            // [string a(msb ~ lsb) ~ f(msb ~ lsb)] == [ascii 97 ~ 102]

            cnt = i * 2;

            // Digits map to 0 to 9, and letters map to 10 upward from 'a' or 'A', over the whole
            // alphabet, so 'f' (102 - 87) and 'F' (70 - 55) both give 15.
            if ((string[cnt] < 58) && (string[cnt] > 47))
            {
                // [str[cnt] == [0 ~ 9]
                string[cnt] = (byte) (string[cnt] - 48);

            }

            else if ((string[cnt] > 96) && (string[cnt] < 123))
            {
                // [str[cnt] == [a ~ z]
                string[cnt] = (byte) (string[cnt] - 87);

            }

            else if ((string[cnt] > 64) && (string[cnt] < 91))
            {
                // [str[cnt] == [A ~ Z]
                string[cnt] = (byte) (string[cnt] - 55);

            }

            else
            {
                // error string
                return null;
            }

            cnt = i * 2 + 1;
            if ((string[cnt] < 58) && (string[cnt] > 47))
            {
                // [str[cnt] == [0 ~ 9]
                string[cnt] = (byte) (string[cnt] - 48);

            }

            else if ((string[cnt] > 96) && (string[cnt] < 123))
            {
                // [str[cnt] == [a ~ z]
                string[cnt] = (byte) (string[cnt] - 87);

            }

            else if ((string[cnt] > 64) && (string[cnt] < 91))
            {
                // [str[cnt] == [A ~ Z]
                string[cnt] = (byte) (string[cnt] - 55);

            }

            else
            {
                // error string
                return null;
            }

            // Example "1f": the high nibble 1 shifted left by 4 gives 16, ORed with 15 gives 31,
            // which is 0x1F. The cast to byte keeps only the low 8 bits.
            data[i] = (byte) (((string[2 * i]) << 4 | (string[2 * i + 1])) & 0xFFF);

        }

        return data;
    }


    /**
     * Builds a transaction tag by appending the current milliseconds to type, or uses the
     * milliseconds alone when type is null. For example, "img" gives "img" followed by the
     * timestamp digits.
     */
    public static  String  buildTransaction(final String type)
    {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
