package com.bravebex.texture_bridge

import android.graphics.Point
import android.opengl.GLES20
import android.opengl.Matrix
import android.util.Log
import androidx.annotation.Keep
import javax.microedition.khronos.opengles.GL10

object Texture{

    var COORDS_PER_VERTEX = 3
        private set
    /**
     * Bytes between consecutive vertices: 3 floats x 4 bytes = 12.
     */
    var vertexStride = COORDS_PER_VERTEX * 4 // 4 bytes per float coordinate
        private set
    val TAG = Texture::class.java.simpleName

    val squareCoords =
        floatArrayOf(
            -1f, +1f, 0f,   // top left
            -1f, -1f, 0f,   // bottom left
            +1f, -1f, 0f,   // bottom right
            +1f, +1f, 0f
        ) // top right

    /**
     * Each UV pair belongs to the vertex at the same index in squareCoords. The top-left vertex
     * takes (0,0), so v grows downward.
     */
    val uvs =
        floatArrayOf(
            0f, 0f,
            0f, 1f,
            1f, 1f,
            1f, 0f
        )

    /**
     * Two triangles, (0,1,2) and (0,2,3), cover the quad using only the four vertices.
     */
    val drawOrder =
        shortArrayOf(
            0, 1, 2,
            0, 2, 3
        ) // order to draw vertices

    val identityMatrix = FloatArray(16).apply {
        Matrix.setIdentityM(this, 0)
    }

    /**
     * Make sure you are calling this function on OpenGL context
     */
    @Keep
    fun create(textureType : Int, size: Point? = null, depth : Boolean = false): Int {
        val textureIds = IntArray(1)
        GLES20.glGenTextures(1, textureIds, 0)

        val textureId = textureIds[0]
        GLES20.glBindTexture(textureType, textureId)
        checkGlError("glBind")

        // nearest minification, linear magnification

        GLES20.glTexParameterf(
            textureType,
            GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST.toFloat()
        )
        GLES20.glTexParameterf(
            textureType,
            GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR.toFloat()
        )

        GLES20.glTexParameteri(
            textureType,
            GLES20.GL_TEXTURE_WRAP_S,
            GLES20.GL_CLAMP_TO_EDGE
        )
        GLES20.glTexParameteri(
            textureType,
            GLES20.GL_TEXTURE_WRAP_T,
            GLES20.GL_CLAMP_TO_EDGE
        )

        // With a size, empty storage is allocated: 16-bit depth for depth textures, 8-bit RGBA
        // otherwise. Without a size, no storage is allocated here.
        if (size != null){
            GLES20.glTexImage2D(textureType, 0, if (depth) GLES20.GL_DEPTH_COMPONENT else GLES20.GL_RGBA, size.x, size.y, 0, if (depth) GLES20.GL_DEPTH_COMPONENT else GLES20.GL_RGBA, if (depth) GLES20.GL_UNSIGNED_SHORT else GLES20.GL_UNSIGNED_BYTE, null)
        }
        // Only 2D textures are unbound; other types stay bound on return.
        if (textureType == GLES20.GL_TEXTURE_2D) {
            GLES20.glBindTexture(textureType, 0)
        }
        return textureId
    }

    /**
     * Make sure you are calling this function on OpenGL context
     */
    @Keep
    fun destroy(textureId: Int): Int {
        GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
        return 0
    }

    /**
     * Utility method for debugging OpenGL calls. Provide the name of the call
     * just after making it:
     *
     * <pre>
     * mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
     * Texture.checkGlError("glGetUniformLocation");</pre>
     *
     * If the operation is not successful, the check throws an error.
     *
     * @param op - Name of the OpenGL call to check.
     */
    @Keep
    fun checkGlError(op: String) {
        // Only one pending error flag is read per call, and the thrown message carries its raw
        // code.
        val error: Int = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            val msg = "$op: glError $error"
            Log.e(TAG, msg)
            throw RuntimeException(msg)
        }
    }
}
