/*
 * Standalone demo: main reads one PNG from a fixed local path, passes it and a blank ARGB image of
 * the same size to GrayFilter.filter, and shows that second image in a 200 by 200 Swing window
 * whose close button exits the JVM. Any exception along the way is caught and handed to the
 * logger.
 */
package com.rentedex.ctp.workflow.util.image;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.apache.commons.logging.Log;

public class Filter {

  private static final Log LOG = CtpLogFactory.getLog(Filter.class);

	public static void main(String[] args) {
		try{
			String imgUrl = "E:\\workspace\\ctp_g6\\project5.6_g6\\WebContent\\common\\workflow\\images\\31_Member.png";

			BufferedImage img = ImageIO.read(new File(imgUrl));
			BufferedImage timg = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
			GrayFilter filter = new GrayFilter ();
			filter.filter(img,timg);

			JFrame f = new JFrame ("Java滤镜");
			f.getContentPane().add(new JLabel(new ImageIcon(timg)), "Center");
			f.setSize(200, 200);
			f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			f.setVisible(true); 
		}catch(Exception e){
			LOG.info("", e);
		}
	}

}
