/*
 * Renders a set of animated wave lines with OpenGL ES. A RefreshThread repeatedly builds fresh
 * vertex lists for the view's current size and an advancing phase, and sends each list to the main
 * thread through the handler, which swaps it into waves. The GL renderer draws whichever list is
 * current as gray line strips, the first thicker and fully opaque. onResume starts a new refresh
 * thread and onPause asks it to stop.
 */
package com.garteria.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WaveSurfaceView extends GLSurfaceView{

    private RefreshThread thread                    =   null;
    private WaveRenderer renderer                   =   null;
    /**
     * Replaced as a whole list on the main thread and read by the GL thread in onDrawFrame; null
     * until the first message arrives.
     */
    private List<WaveLine> waves                     =   null;


    //global configs
    private static final int MSG_UPDATE             =   0x1001;
    private float firstLineWidth                    =   5f;
    private float lineWidth                         =   1f;


    /**
     * Wave shape settings; phase starts one speed step in and moves by speed after each build.
     */
    private float amplitude                         =   0.15f / 2;
    private float sampleStep                        =   2f;
    private int waveCount                           =   5;
    private float frequency                         =   1.5f * (0.25f / 2f);
    private float speed                             =   -0.15f;
    private float phase                             =   speed;

    private Handler handler                         =   new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if(msg.what == MSG_UPDATE)
            {
                // Lists are delivered 100 ms after they were built; a null payload keeps the
                // current list.
                List<WaveLine> nwaves                         =   (List<WaveLine>)msg.obj;
                if(nwaves != null)
                {
                    waves                                     =   nwaves;
                }
            }

            return true;
        }
    });


    public WaveSurfaceView(Context context)
    {
        this(context, null);
    }

    public WaveSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        renderer    =   new WaveRenderer();
        setRenderer(renderer);
    }


    /**
     * Stops the refresh thread, which exits after its current loop pass, and pauses the GL thread.
     */
    @Override
    public void onPause() {
        if(thread != null)
        {
            thread.requestStop();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops any thread left from a previous resume before starting a fresh one.
        if(thread != null)
        {
            thread.requestStop();
        }

        thread  =   new RefreshThread(handler);
        thread.start();
    }


    private List<WaveLine> buildWaves(int width, int height)
    {
        List<WaveLine> list  =   new ArrayList<WaveLine>();

        int count   =   waveCount;
        for(int i = 0;i<count;i++)
        {
            WaveLine wl  =   new WaveLine();

            // Half the width is the horizontal center; just under half the height scales the
            // vertical swing.
            float w =   ((float)width)/2;
            float h =   ((float)(height))/2 - 4;

            float per = 1f - ((float)i)/count;
            float amp = amplitude*((1.5f * per) - 0.5f);

            wl.head =   (i == 0);

            wl.alpha =   wl.head ? 1f : Math.min(1, 0.33333334f +((float)2 * (per / 3)));


            // Samples run up to at least the width; e.g. width 100 with step 2 gives 51 points.
            // The parabola factor is 1 at the center and 0 at both edges, pinning the ends, and dx
            // spans 0..2.
            for(float x = 0; x < width + sampleStep; x+=sampleStep)
            {
                float y = (1 - (float)Math.pow(1f/w * (x - w), 2)) * h * amp * (float)Math.sin((180*x) * frequency / (width *Math.PI) + phase);
                float dx = (2f * x/ width);
                float dy = 1f * y / height;

                wl.points.add(dx);
                wl.points.add(dy);
            }

            wl.prepareBuffer();
            list.add(wl);
        }

        return list;
    }

    class WaveRenderer implements Renderer
    {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            gl.glClearColor(0f, 0f, 0f, 1f);
            // Blending lets each line's alpha fade it against the background.
            gl.glEnable( GL10.GL_BLEND );
            gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            gl.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            if(waves == null)
            {
                // Nothing is drawn until the first list arrives.
                return;
            }

            gl.glClearColor(0f, 0f, 0f, 1f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

            gl.glLoadIdentity();
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

            // Moves the 0..2 x range onto clip space -1..1.
            gl.glTranslatef(-1f, 0.0f, 0f);

            for(WaveLine wl : waves)
            {
                if(wl.vertices == null)
                {
                    continue;
                }

                gl.glColor4f(0.5f, 0.5f, 0.5f, wl.alpha);

                if(wl.head)
                {
                    gl.glLineWidth(firstLineWidth);
                }
                else
                {
                    gl.glLineWidth(lineWidth);
                }

                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, wl.vertices);
                // Vertex count is half the stored floats, since each point holds x and y.
                gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, wl.points.size() / 2);
            }

            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        }
    }

    private class RefreshThread extends Thread
    {
        boolean stopped =   false;
        Handler handler =   null;

        public RefreshThread(Handler handler)
        {
            this.handler    =   handler;
        }

        @Override
        public void run() {
            super.run();

            // Each pass builds with the outer view's current size; the loop ends only after
            // requestStop, checked once per pass.
            while(!isStopped())
            {
                List<WaveLine> waves =   buildWaves(getWidth(), getHeight());
                // The next pass uses the advanced phase, which shifts the waves along x.
                phase                           =   (phase + speed);

                Message msg = handler.obtainMessage();
                msg.what    =   MSG_UPDATE;
                msg.obj     =   waves;
                handler.sendMessageDelayed(msg, 100);
            }
        }

        /**
         * Synchronized so the stop flag set from the main thread is seen by the loop.
         */
        public synchronized void requestStop()
        {
            stopped =   true;
        }

        public synchronized boolean isStopped()
        {
            return stopped;
        }
    }

    private class WaveLine
    {
        List<Float> points          =   new ArrayList<Float>();
        FloatBuffer vertices        =   null;

        float alpha                 =   0f;
        boolean head                =   false;

        /**
         * Copies the points into a direct, native-order buffer of 4 bytes per float, the form
         * glVertexPointer reads, and resets its position so drawing starts at the first vertex. An
         * empty list leaves vertices null, and the renderer skips such lines.
         */
        void prepareBuffer()
        {
            if(points != null && !points.isEmpty())
            {
                int size    =   points.size();
                float[] xy  =   new float[size];
                for(int i = 0;i<size;i++)
                {
                    xy[i]   =   points.get(i);
                }

                ByteBuffer bpointer = ByteBuffer.allocateDirect(xy.length * 4);
                bpointer.order(ByteOrder.nativeOrder());
                vertices = bpointer.asFloatBuffer();
                vertices.put(xy);
                vertices.position(0);
            }
            else
            {
                vertices    =   null;
            }
        }
    }
}
