/*
 * Runs libgdx's Android graphics without a GPU or an EGL context. The Graphics shadow turns the
 * layout of libgdx's view into surface callbacks and drives frames through a Handler on the main
 * looper, while Gl20 and the GL proxy answer the few queries libgdx checks. Graphics holds the
 * shared state: surface is set by the first non-empty layout, and paused follows the GLSurfaceView
 * pause and resume hooks. Frames run only while a surface exists, the view is not paused and it is
 * attached. GraphicsReflector reaches AndroidGraphics's own view factory, its setup methods and
 * its running, pause and destroy fields.
 */
package com.belvilor.android.vertical_streetdance.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL device, a plain stand-in: an OpenGL ES 2.0 device whose every GL call does nothing (Android's GLES20 calls
 * do nothing under Robolectric; the few answers that libgdx needs are given here). Robolectric's
 * SurfaceView never gets a surface and GLSurfaceView's render thread never draws, so here the surface comes when
 * libgdx's view is laid out in a window: libgdx's renderer (AndroidGraphics) gets onSurfaceCreated and
 * onSurfaceChanged with the view's size, so it calls the game's create() once, then onDrawFrame on the main looper
 * every 16 ms of its clock (a 60 Hz display; libgdx's frame time is Robolectric's clock too) while the view is shown
 * and not paused. A pause or a destroy is answered by a frame at once, as the render thread answers the waiting UI thread.
 */
public final class GlDevice {

    /** The GL of the surface: its version string, and nothing done for any other call. */
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> "glGetString".equals(method.getName()) ? Gl20.answer((Integer) args[0]) : null);

    /**
     * There is one shadow per AndroidGraphics, so surface and paused belong to that instance and
     * its view.
     */
    @Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
    public static class Graphics {
        @RealObject
        private AndroidGraphics graphics;
        /**
         * Every post goes to the main looper, so frames advance only as Robolectric's main looper
         * clock is advanced or idled.
         */
        private final Handler main = new Handler(Looper.getMainLooper());
        private boolean surface;
        private boolean paused;

        /**
         * Reposts itself 16 ms after each frame, so idling the looper for 160 ms runs about ten
         * frames; removeCallbacks(frame) is the only way to end the chain.
         */
        private final Runnable frame = new Runnable() {
            @Override
            public void run() {
                graphics.onDrawFrame(GL);
                main.postDelayed(this, 16);
            }
        };

        @Implementation
        protected boolean checkGL20() {
            // Reports GL ES 2.0 support unconditionally, so libgdx goes ahead with GL20 without a
            // GPU.
            return true;
        }

        @Implementation
        protected View createGLSurfaceView(AndroidApplicationBase app, ResolutionStrategy strategy) {
            // @Direct runs libgdx's own method rather than this shadow, so the real view and its
            // renderer wiring are kept and only listeners are added.
            View view = reflector(GraphicsReflector.class, graphics).createGLSurfaceView(app, strategy);
            view.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
                // A layout with zero width or height never makes a surface, and a relayout at the
                // same size after the surface exists posts nothing; 1080x1920 to 1920x1080 posts a
                // resize. The call is posted, so it runs after the layout pass.
                if (r - l > 0 && b - t > 0 && (!surface || r - l != oldR - oldL || b - t != oldB - oldT)) {
                    main.post(() -> surface(r - l, b - t));
                }
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Reattaching restarts frames only when a surface exists and the view is not
                    // paused.
                    if (surface && !paused) frames();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Detaching stops the frame chain but keeps the surface, so a later attach
                    // resumes drawing without a new onSurfaceCreated.
                    main.removeCallbacks(frame);
                }
            });
            return view;
        }

        /** The surface comes, or changes its size: the renderer is told, as GLSurfaceView's render thread tells it. */
        private void surface(int width, int height) {
            // onSurfaceCreated runs once per Graphics; every later call only resizes.
            if (!surface) {
                surface = true;
                graphics.onSurfaceCreated(GL, null);
                // The first frame is only posted, so onSurfaceChanged below has set the size by
                // the time it draws.
                if (!paused) frames();
            }
            graphics.onSurfaceChanged(GL, width, height);
        }

        private void frames() {
            // Removing first keeps a single chain; otherwise a resume after a reattach would run
            // two chains at twice the frame rate.
            main.removeCallbacks(frame);
            main.post(frame);
        }

        /** As libgdx does it, without an EGL context (Android's EGL classes have no natives here): its GL and density. */
        @Implementation
        protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // setupGL reads the version and extension strings through gl, which the GL proxy
            // answers.
            reflector(GraphicsReflector.class, graphics).setupGL(gl);
            reflector(GraphicsReflector.class, graphics).updatePpi();
        }

        @Implementation
        protected void onPauseGLSurfaceView() {
            paused = true;
            main.removeCallbacks(frame);
        }

        @Implementation
        protected void onResumeGLSurfaceView() {
            paused = false;
            if (surface) frames();
        }

        @Implementation
        protected void pause() {
            GraphicsReflector g = reflector(GraphicsReflector.class, graphics);
            // Only running graphics are paused, so a second pause returns without another frame.
            // The frame drawn at once lets libgdx act on the pause flag before this returns.
            if (!g.getRunning()) return;
            g.setRunning(false);
            g.setPause(true);
            graphics.onDrawFrame(GL);
        }

        @Implementation
        protected void destroy() {
            GraphicsReflector g = reflector(GraphicsReflector.class, graphics);
            g.setRunning(false);
            // The destroy flag is set and a frame drawn only when a surface exists; without one no
            // frame could run.
            g.setDestroy(surface);
            if (surface) graphics.onDrawFrame(GL);
        }
    }

    /** libgdx's GL on Android: the device's answers to what it asks (version, shader compiled, program linked). */
    @Implements(value = AndroidGL20.class, isInAndroidSdk = false)
    public static class Gl20 {
        static String answer(int name) {
            // GL_VERSION gives the 2.0 string, GL_EXTENSIONS an empty list, and every other name a
            // fixed text.
            return name == GL20.GL_VERSION ? "OpenGL ES 2.0" : name == GL20.GL_EXTENSIONS ? "" : "GL device stand-in";
        }

        @Implementation
        protected String glGetString(int name) {
            return answer(name);
        }

        @Implementation
        protected void glGetShaderiv(int shader, int name, IntBuffer params) {
            // Writes at the buffer's position without moving it, so libgdx reads it from there;
            // every shader reports compiled and every other parameter reads 0.
            params.put(params.position(), name == GL20.GL_COMPILE_STATUS ? GL20.GL_TRUE : 0);
        }

        @Implementation
        protected void glGetProgramiv(int program, int name, IntBuffer params) {
            // Likewise, every program reports linked.
            params.put(params.position(), name == GL20.GL_LINK_STATUS ? GL20.GL_TRUE : 0);
        }
    }

    /**
     * The accessors read and write AndroidGraphics's fields by name; the plain methods call its
     * non-public methods.
     */
    @ForType(AndroidGraphics.class)
    interface GraphicsReflector {
        @Direct
        View createGLSurfaceView(AndroidApplicationBase app, ResolutionStrategy strategy);

        void setupGL(GL10 gl);

        void updatePpi();

        @Accessor("running")
        boolean getRunning();

        @Accessor("running")
        void setRunning(boolean running);

        @Accessor("pause")
        void setPause(boolean pause);

        @Accessor("destroy")
        void setDestroy(boolean destroy);
    }

    private GlDevice() {
    }
}
