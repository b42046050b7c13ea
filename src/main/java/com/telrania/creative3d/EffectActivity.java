/*
 * Shows a picture in a GPUImage-backed GL surface and lets the user try filters picked from a
 * horizontal list, whose clicks arrive through onEffectClicked. The picture comes from a file path
 * passed in the launching intent and is scaled to the screen size. Pressing done renders the
 * current filter into a bitmap. SaveTask then writes that bitmap to internal storage off the main
 * thread while a progress dialog shows, and finally returns RESULT_OK and closes. The bitmap field
 * is shared: it holds the resized source first and the filtered result once done is pressed.
 */
package com.telrania.creative3d;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.telrania.creative3d.adapters.RvEffectsAdapter;
import com.telrania.creative3d.interfaces.EffectClickListener;
import com.telrania.creative3d.utils.BitmapResizer;
import com.telrania.creative3d.utils.CustomProgressDialog;
import com.telrania.creative3d.utils.MyUtils;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public final class EffectActivity extends AppCompatActivity implements EffectClickListener {

    private ImageButton mBtnDone;
    private RecyclerView mRvEffect;
    private GLSurfaceView mGlSurfaceView;
    private RvEffectsAdapter mRvEffectsAdapter;
    private Bitmap mMainBitmap;
    private GPUImage mGPUImage;
    private MyUtils myUtils;
    private CustomProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);

        // The screen size in pixels becomes the bound that the source image is resized to.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager windowManager = getWindowManager();

        assert windowManager != null;
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;


        mBtnDone = findViewById(R.id.ib_done);
        mRvEffect = findViewById(R.id.effectsrecycler);
        mGlSurfaceView = findViewById(R.id.surfaceView);

        mRvEffectsAdapter = new RvEffectsAdapter(this, this);

        mRvEffect.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvEffect.setAdapter(mRvEffectsAdapter);

        mGPUImage = new GPUImage(this);

        String path = null;
        final Intent intent = getIntent();

        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                // The extra's key is a string resource, so the sending screen must use the same
                // resource; without extras the path stays null.
                path = bundle.getString(getString(R.string.text_effect_path));
            }
        }

        BitmapResizer bitmapResizer = new BitmapResizer();

        assert path != null;
        mMainBitmap = bitmapResizer.resizeBitmap(path, deviceWidth, deviceHeight);
        // CENTER_INSIDE keeps the whole image visible inside the surface with its aspect ratio
        // unchanged.
        mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        mGPUImage.setImage(mMainBitmap);
        mGPUImage.setGLSurfaceView(mGlSurfaceView);

        myUtils = new MyUtils(this);
        mProgressDialog = new CustomProgressDialog(this);

        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rendering happens here on the click, before the task starts, so the background
                // save reads the filtered bitmap rather than the original.
                mMainBitmap = mGPUImage.getBitmapWithFilterApplied();
                new SaveTask().execute();
            }
        });

    }


    /**
     * As a non-static inner class the task holds a reference to the activity, which is why this
     * lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public final class SaveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // This runs on a worker thread, keeping file writing off the UI thread.
            myUtils.saveImageToInternalStorage(mMainBitmap, getString(R.string.text_myImage));
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("Loading..");
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            //Dismiss the progress dialog
            mProgressDialog.dismiss();

            // The caller only sees RESULT_OK after the save has completed and the dialog is
            // dismissed.
            setResult(RESULT_OK);
            finish();
        }
    }


    @Override
    public void onEffectClicked(GPUImageFilter effectFilter) {
        // A null filter is ignored, so the previously applied filter stays in place.
        if (effectFilter != null) {
            mGPUImage.setFilter(effectFilter);
        }
    }
}
