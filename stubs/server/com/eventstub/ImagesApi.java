// Part of the event API stand-in (see EventServer): pictures. "/images/<name>.png" is a plain
// picture in a colour of its own name (what the seed's logos and photos point at); photos that
// users uploaded are served back from "/uploads/<name>" as they were sent.
package com.eventstub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class ImagesApi {

    private ImagesApi() {
    }

    static void register(EventServer server) {
        server.route("/images/", request -> EventServer.Response.bytes("image/png", picture(request.pathPart("/images/"))));
        server.route("/uploads/", request -> {
            byte[] photo = server.store().uploads.get(request.pathPart("/uploads/"));
            return photo == null ? EventServer.Response.error(404, "No such upload") : EventServer.Response.bytes("image/jpeg", photo);
        });
    }

    static byte[] picture(String name) throws IOException {
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.55f, 0.8f);
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        return png(image);
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
