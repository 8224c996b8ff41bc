/*
 * Static helpers for seconds-based timestamps, MD5 and SHA-1 hex digests of UTF-8 text, and a
 * random integer.
 */
package com.tordevel.sohutv.mzmonitor;

import java.security.MessageDigest;

public class MZUtility
{
    /*
     * currentUnixTimestamp 获取当前的时间戳，单位为秒
     */
    public static long currentUnixTimestamp()
    {
        return (System.currentTimeMillis() / 1000);
    }

    /*
     * toHexString 将字节流转换为可读的字符串
     */
    private static String toHexString(byte[] bytes, String separator)
    {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes)
        {
            // Masking with 0xFF turns a negative byte into 0 to 255, e.g. -1 becomes 255 and gives
            // "ff"; a single-digit result such as "a" for 0x0A is padded to "0a", so every byte
            // yields two lowercase characters.
            String hex = Integer.toHexString(0xFF & b);
            if (hex.length() == 1)
            {
                hexString.append("0").append(hex);
            }
            else
            {
                hexString.append(hex);
            }
        }
        return hexString.toString();
    }

    /*
     * MD5 md5求hash
     */
    public static String MD5(String content)
    {
        // Null or empty input returns an empty string, the same value returned when hashing fails.
        if ((null == content) || (content.length() == 0))
        {
            return "";
        }
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(content.getBytes("UTF-8"));
            byte[] resultByteArray = messageDigest.digest();
            // The 16-byte MD5 digest becomes a 32-character hex string.
            return toHexString(resultByteArray, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /*
     * SHA1 sha1求hash
     */
    public static String SHA1(String content)
    {
        if ((null == content) || (content.length() == 0))
        {
            return "";
        }
        try
        {
            MessageDigest messageDigest = null;
            messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(content.getBytes("UTF-8"));
            byte[] sha1Hash = messageDigest.digest();
            // SHA-1 gives 20 bytes, so 40 hex characters.
            return toHexString(sha1Hash, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /*
     * 生成0到10000之间的随机数
     */
    public static int getRandomNum()
    {
        // Math.random() is below 1, so truncation gives 0 through 9999.
        return (int) (Math.random() * 10000);
    }
}
