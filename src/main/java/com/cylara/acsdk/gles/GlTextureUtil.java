/*
 * Thin helpers that create and delete one GLES20 texture name at a time, needing a current GL
 * context on the calling thread.
 */
package com.cylara.acsdk.gles;

import android.opengl.GLES20;

/**
 * OpenGL Texture utility.
 */

final public class GlTextureUtil {

    public static int generateTexture() {
        int textureIds[] = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        return textureIds[0];
    }

    public static void deleteTexture(int textureId) {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }
}
