package com.rentedex.m1.thirdpart;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an image to a stream as GIF.
 */
public class GifEncoder {
    private final BufferedImage image;
    private final OutputStream out;

    public GifEncoder(BufferedImage image, OutputStream out) {
        this.image = image;
        this.out = out;
    }

    public void encode() throws IOException {
        if (!ImageIO.write(image, "gif", out)) {
            throw new IOException("no GIF writer for this image");
        }
    }
}
