/*
 * Draws avatar images: either centred text on a coloured circle or square, or a composite tiled
 * from up to four existing image files around a white cross. Helper methods choose the characters
 * to show, load a bundled TrueType font sized from the image width, and turn strings into MD5 text
 * or numbers. getMd5 keeps its results in one static Guava cache keyed by the source string, which
 * every caller shares. All members are static, and apart from that cache and the public colour
 * fields the class holds no state.
 */
package com.rentedex.ctp.common.fontimage;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.IOUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.logging.Log;

/**
 * 头像生成
 */
public class FontImageUtil {
    private static final Log log = CtpLogFactory.getLog(FontImageUtil.class);
    // 保存md5的缓存，也就是生成图像和md5值
    private static LoadingCache<String, Optional<String>> fontimageDataCache = CacheBuilder.newBuilder()
            .concurrencyLevel(50)
            .expireAfterAccess(1, TimeUnit.HOURS)
            .initialCapacity(100)
            .maximumSize(1000)
            .build(new CacheLoader<String, Optional<String>>() {
                       public Optional<String> load(String key) throws Exception {
                           //缓存中不能存放 null 值，因此用 Optional 包装
                           return Optional.fromNullable(null);
                       }
                   }
            );
    
    /**
     * 人员头像背景色
     */
    public static Color[] memberColorArray = {
        new Color(233, 90, 76),
        new Color(64, 152, 230),
        new Color(164, 117, 102),
        new Color(213, 113, 113),
        new Color(191, 165, 135),
        new Color(131, 128, 255),
        new Color(242, 114, 94),
        new Color(86, 138, 173),
        new Color(77, 169, 235),
    };
    
    /**
     * 部门头像背景色
     */
    public static Color[] detpColorArray = {
        new Color(255, 126, 127),
        new Color(133, 128, 255),
        new Color(39, 224, 184),
        new Color(63, 177, 255),
        new Color(255, 209, 65),
        new Color(254, 126, 170)
    };
    
    /**
     * 合成背景色
     */
    public static Color composeBackColor = new Color(239, 236, 236);
    
    /**
     * 重定义图像大小
     *
     * @param maxWidth  整型。缩放后的宽度。
     * @param maxHeight 整型。缩放后的高度。
     * @throws IOException 如果转换出错。
     */
    public static void resize(String srcImageFilename, String destImageFilename, int maxWidth, int maxHeight)
            throws IOException {
        // Both sizes must be at least 1, or an IllegalArgumentException is thrown before any file
        // is read.
        if (maxWidth < 1 ||
                maxHeight < 1) {
            throw new IllegalArgumentException("maxWidth = " + maxWidth + ", maxHeight = " + maxHeight);
        }
        File inputFile = new File(srcImageFilename);
        if (!inputFile.exists() ||
                !inputFile.isFile()) {
            throw new IllegalArgumentException("无效的文件：" + srcImageFilename);
        }
        // The source is stretched to exactly maxWidth x maxHeight without keeping its aspect
        // ratio. The white fill shows only where the source has transparent pixels. The output is
        // always written in JPEG format, whatever the destination name says.
        BufferedImage input = ImageIO.read(inputFile);
        BufferedImage output = new BufferedImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = output.createGraphics();
        g2d.setBackground(Color.WHITE);
        g2d.fillRect(0, 0, maxWidth, maxHeight);
        g2d.drawImage(input, 0, 0, maxWidth, maxHeight, null);
        File outputFile = new File(destImageFilename);
        ImageIO.write(output, "jpg", outputFile);
    }
    
    public static void createComposeImage(File[] files, File outPutFile, final Integer width, final Integer height, Color fillColor)
            throws Exception {
        // A single file is copied unchanged, with no resizing or background. An empty array
        // matches no branch below, so nothing is written.
        if (files.length == 1) {
            File png1 = files[0];
            IOUtility.copy(png1, outPutFile);
        } else {
            // The canvas is split into four tiles by a white cross 4 pixels thick. For a width of
            // 100, the vertical bar covers x 48 to 51. Each tile is 100/2-2 = 48 pixels wide, and
            // tiles start at x 0 and x 52.
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_BGR);
            
            Graphics g = image.getGraphics();
            Graphics2D gg = (Graphics2D)g;
            gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            gg.setClip(0, 0, width, height);
            gg.setColor(composeBackColor);
            gg.fillRect(0, 0, width, height);
            
            gg.setColor(Color.white);
            gg.fillRect((int)width / 2 - 2, 0, 4, height);
            gg.fillRect(0, (int)height / 2 - 2, width, 4);
            
            if (files.length == 2) {
                File png1 = files[0];
                // Each scaled copy is written as a temporary file next to its source, with
                // "small.png" appended to the source name, and then read back to be drawn.
                File smallPng1 = new File(png1.getParentFile(), png1.getName() + "small.png");
                
                File png2 = files[1];
                File smallPng2 = new File(png2.getParentFile(), png2.getName() + "small.png");
                
                resize(png1.getAbsolutePath(), smallPng1.getAbsolutePath(), (int)width / 2 - 2, (int)height / 2 - 2);
                resize(png2.getAbsolutePath(), smallPng2.getAbsolutePath(), (int)width / 2 - 2, (int)height / 2 - 2);
                
                BufferedImage image1 = ImageIO.read(smallPng1);
                BufferedImage image2 = ImageIO.read(smallPng2);
                // With two files, only the top row is filled and the bottom half keeps the light
                // background.
                gg.drawImage(image1, 0, 0, null);
                gg.drawImage(image2, width / 2 + 2, 0, null);
                gg.dispose();
                ImageIO.write(image, "png", outPutFile);
            } else if (files.length == 3) {
                File png1 = files[0];
                File smallPng1 = new File(png1.getParentFile(), png1.getName() + "small.png");
                
                File png2 = files[1];
                File smallPng2 = new File(png2.getParentFile(), png2.getName() + "small.png");
                
                File png3 = files[2];
                File smallPng3 = new File(png3.getParentFile(), png3.getName() + "small.png");
                
                resize(png1.getAbsolutePath(), smallPng1.getAbsolutePath(), (int)width / 2 - 2, (int)height / 2 - 2);
                resize(png2.getAbsolutePath(), smallPng2.getAbsolutePath(), (int)width / 2 - 2, (int)height / 2 - 2);
                resize(png3.getAbsolutePath(), smallPng3.getAbsolutePath(), (int)width / 2 - 2, (int)height / 2 - 2);
                
                BufferedImage image1 = ImageIO.read(smallPng1);
                BufferedImage image2 = ImageIO.read(smallPng2);
                BufferedImage image3 = ImageIO.read(smallPng3);
                gg.drawImage(image1, 0, 0, null);
                gg.drawImage(image2, width / 2 + 2, 0, null);
                // With three files, the bottom-right tile stays empty and shows the background
                // colour.
                gg.drawImage(image3, 0, height / 2 + 2, null);
                gg.dispose();
                ImageIO.write(image, "png", outPutFile);
            } else if (files.length >= 4) {
                // Files after the fourth are ignored.
                File png1 = files[0];
                File smallPng1 = new File(png1.getParentFile(), png1.getName() + "small.png");
                
                File png2 = files[1];
                File smallPng2 = new File(png2.getParentFile(), png2.getName() + "small.png");
                
                File png3 = files[2];
                File smallPng3 = new File(png3.getParentFile(), png3.getName() + "small.png");
                
                File png4 = files[3];
                File smallPng4 = new File(png4.getParentFile(), png4.getName() + "small.png");
                
                resize(png1.getAbsolutePath(), smallPng1.getAbsolutePath(), (int)width / 2 - 2, (int)height / 2 - 2);
                resize(png2.getAbsolutePath(), smallPng2.getAbsolutePath(), (int)width / 2 - 2, (int)height / 2 - 2);
                resize(png3.getAbsolutePath(), smallPng3.getAbsolutePath(), (int)width / 2 - 2, (int)height / 2 - 2);
                resize(png4.getAbsolutePath(), smallPng4.getAbsolutePath(), (int)width / 2 - 2, (int)height / 2 - 2);
                
                BufferedImage image1 = ImageIO.read(smallPng1);
                BufferedImage image2 = ImageIO.read(smallPng2);
                BufferedImage image3 = ImageIO.read(smallPng3);
                BufferedImage image4 = ImageIO.read(smallPng4);
                
                gg.drawImage(image1, 0, 0, null);
                gg.drawImage(image2, width / 2 + 2, 0, null);
                gg.drawImage(image3, 0, height / 2 + 2, null);
                gg.drawImage(image4, width / 2 + 2, height / 2 + 2, null);
                
                gg.dispose();
                ImageIO.write(image, "png", outPutFile);
            }
        }
    }
    
    /**
     * 生成文字头像图片
     *
     * @param text        文本
     * @param font        字体
     * @param outPutFile  输出的文件
     * @param width       图片宽度
     * @param height      图片高度
     * @param fillColor   填充颜色
     * @param shapeEnum   图形，圆或者矩形
     */
    public static void createImage(String text, Font font, File outPutFile, final Integer width, final Integer height, Color fillColor, FontImageShapeEnum shapeEnum) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_BGR);
        
        Graphics g = image.getGraphics();
        Graphics2D gg = (Graphics2D)g;
        
        gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gg.setClip(0, 0, width, height);
        
        // For the circle, the corners outside the oval are painted white before the oval is filled
        // with fillColor. For the square, the whole image is filled with fillColor.
        if (shapeEnum.ordinal() == FontImageShapeEnum.Circular.ordinal()) { //圆形
            gg.setColor(Color.white);
            gg.fillRect(0, 0, width, height);
            gg.setColor(fillColor);
            gg.fillOval(0, 0, width, height);
        } else if (shapeEnum.ordinal() == FontImageShapeEnum.Square.ordinal()) { //矩形
            gg.setColor(fillColor);
            gg.fillRect(0, 0, width, height);
        }
        gg.setColor(Color.white);
        gg.setFont(font);
        
        Rectangle clip = g.getClipBounds();
        FontMetrics fm = g.getFontMetrics(font);
        int strWidth = fm.stringWidth(text);
        fm.getHeight();
        int ascent = fm.getAscent();
        int descent = fm.getDescent();
        // The text is centred on its ascent plus descent. For a height of 100 with ascent 30 and
        // descent 8, the baseline is (100-38)/2+30 = 61. The x position centres the measured
        // string width the same way.
        int y = (clip.height - (ascent + descent)) / 2 + ascent;
        gg.drawString(text, (clip.width - strWidth) / 2, y);
        
        gg.dispose();
        try {
            // A write failure is only logged; the caller gets no error and the file may be
            // missing.
            ImageIO.write(image, "png", outPutFile);
        } catch (IOException e) {
            log.error(e.fillInStackTrace());
        }
        
    }
    
    /**
     * 获得名字的第一字母
     *
     * @param name 名字
     * @return
     */
    public static String getFirstLetter(String name) {
        // An empty name gives an empty string; otherwise the result is the first UTF-16 character.
        char[] charArray = name.toCharArray();
        StringBuilder firstLetter = new StringBuilder("");
        if (charArray.length > 0) {
            firstLetter.append(name.substring(0, 1));
        }
        return new String(firstLetter);
    }
    
    /**
     * 得到显示的名字
     *
     * @param name 名字
     * @return
     */
    public static String getShowFontsForMember(String name) {
        // If every character code is at most 255, the first two characters are used, so "Tom"
        // gives "To". Otherwise the last two are used. A one-character name is returned whole. An
        // empty name passes the code check and then throws in substring(0, 1).
        boolean isASCII = isOnlyASCII(name);
        StringBuilder showBuffer = new StringBuilder();
        if (isASCII) {
            if (name.length() > 1) {
                showBuffer.append(name.substring(0, 2));
            } else {
                showBuffer.append(name.substring(0, 1));
            }
        } else {
            if (name.length() > 1) {
                showBuffer.append(name.substring(name.length() - 2, name.length()));
            } else {
                showBuffer.append(name.substring(name.length() - 1, name.length()));
            }
        }
        return new String(showBuffer);
    }
    
    /**
     * 判断是否所有字符的编码都不大于255
     *
     * @param text
     * @return
     */
    private static boolean isOnlyASCII(String text) {
        char[] charArray = text.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            char checkChar = charArray[i];
            try {
                // Integer.valueOf(char) widens the char to its numeric code, so the test is
                // against the character's code point value. An empty string returns true.
                int num = (int)Integer.valueOf(checkChar);
                
                if (num > 255) {//大于255则不是单字节字符
                    return false;
                }
            } catch (Exception e) {
                log.error(e.fillInStackTrace());
                return false;
            }
        }
        return true;
        
    }
    
    /**
     * 将MD5转成数字
     *
     * @param md5Str
     * @return
     */
    public static Long getLongValueForMd5(String md5Str) {
        // The result is the plain sum of the character codes, so "ab" gives 97+98 = 195. Strings
        // with the same characters in any order give the same value.
        char[] charArray = md5Str.toCharArray();
        Long md5LongValue = 0l;
        for (int i = 0; i < charArray.length; i++) {
            int charNum = (int)Integer.valueOf(charArray[i]);
            md5LongValue = md5LongValue + charNum;
        }
        return md5LongValue;
    }
    
    /**
     * 分析byte数组中每一个byte的二进制形式，取其中的4位二进制数映射为16进制中的一位，然后连为字符串
     *
     * @param b byte数组
     * @return 16进制大写字符串
     */
    public static String byteArrayToHex(byte[] b) {
        char[] mChars = "0123456789ABCDEF".toCharArray();
        
        // 每个字节对应两个16进制字符
        char[] chars = new char[b.length * 2];
        int index = 0;
        for (byte c : b) {
            // 取高四位
            chars[index++] = mChars[c >>> 4 & 0xf];
            // 取低四位
            chars[index++] = mChars[c & 0xf];
        }
        return new String(chars);
    }
    
    /**
     * md5加密，转换成16进制
     *
     * @param sourceStr
     * @return
     */
    public static String getMd5(String sourceStr) {
        // The hash is taken from the cache when present and otherwise computed with md5Hex, which
        // yields 32 lowercase hex characters. A failed put is only logged, and the computed value
        // is still returned.
        String md5 = getMd5Cache(sourceStr);
        if (md5 == null) {
            md5 = DigestUtils.md5Hex(sourceStr);
            try {
                fontimageDataCache.put(sourceStr, Optional.of(md5));
            } catch (Exception e) {
                log.error("", e);
            }
        }
        return md5;
    }
    
    private static String getMd5Cache(String sourceStr) {
        String md5 = null;
        try {
            // get runs the loader on a miss, so a first lookup stores an absent entry and returns
            // null here.
            Optional<String> md = fontimageDataCache.get(sourceStr);
            if (md.isPresent()) {
                md5 = md.get();
            }
        } catch (Exception e) {
            log.error("", e);
        }
        return md5;
    }
    
    public static String getMd5_old(String sourceStr) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            log.error(e.fillInStackTrace());
            return null;
        }
        // Each char is cast to one byte, keeping only its low 8 bits. Characters above 255 are
        // therefore hashed differently than by a UTF-8 digest.
        char[] charArray = sourceStr.toCharArray();
        byte[] byteArray = new byte[charArray.length];
        
        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte)charArray[i];
        }
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuilder hexValue = new StringBuilder();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = (md5Bytes[i]) & 0xff;
            // Values below 16 get a leading zero so each byte gives two hex digits. For example,
            // 0x0a becomes "0a", not "a".
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
    
    /**
     * 根据宽度计算字号
     *
     * @param showContext 显示的文字
     * @param maxWidth    宽度
     * @return
     */
    public static Float getFontSize(String showContext, int maxWidth) {
        // The font size is 36% of the width. A width of 100 gives 36.0f.
        return maxWidth * 0.36f;
    }
    
    public static Font loadFont(String showContext, int maxWidth) {
        FileInputStream fileInputStream = null;
        File ttfFile = null;
        try {
            String baseFolder = SystemEnvironment.getApplicationFolder();
            
            // The font is looked up in the "common" folder under the application folder, first as
            // upper-case SIMHEI.TTF and then as lower-case simhei.ttf.
            File commonFile = new File(baseFolder, "common");
            ttfFile = new File(commonFile, "SIMHEI.TTF");
            if (!ttfFile.exists()) {
                ttfFile = new File(commonFile, "simhei.ttf");
            }
            
            // If neither file exists or the font cannot be parsed, the exception is logged and
            // null is returned. Callers must handle a null Font.
            Font dynamicFont = Font.createFont(Font.TRUETYPE_FONT, ttfFile);
            return dynamicFont.deriveFont(getFontSize(showContext, maxWidth));
        } catch (Exception e) {
            log.error(e.fillInStackTrace());
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    log.error(e.fillInStackTrace());
                }
            }
        }
    }
    
    
}
