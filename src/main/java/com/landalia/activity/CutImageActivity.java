/*
 * Lets the user pick a square region of an image read from a temp file and saves it as a contact's
 * header picture. onCreate lays the image out on screen, then createCutBitmap and updateCutPreview
 * derive the first crop. After that, the touch listener drags the crop box with one finger or
 * resizes it with two, and each change calls updateCutPreview to cut the matching source rectangle
 * and show it rounded. The layout fields set in loadSourceImage (scale, offsets, displayed size,
 * maxSize, mode) are read by every later step. Saving writes the unrounded crop as colour and
 * grayscale JPEGs and returns result 1.
 */
package com.landalia.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.f.net.Logger;
import com.landalia.data.Contact;
import com.landalia.global.NpcCommon;
import com.landalia.util.ImageUtil;
import com.landalia.util.ToastUtil;
import com.selbenix.gplay.w2.R;

import java.io.File;

public class CutImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Decoded image being cropped; every crop rectangle is cut from it in its own pixel
     * coordinates, not screen coordinates.
     */
    Bitmap sourceBitmap;
    /**
     * Contact read from the launching intent; its contactId picks the folder the saved header
     * images go to.
     */
    Contact contact;
    /* 最小宽度 */
    int minSize = 150;
    /* 最大宽度 */
    int maxSize;
    /* 用作显示的最大宽度 */
    int imageWidth;
    /* 用作显示的最大高度 */
    int imageHeight;
    /* 一些用作布局的参数变量 */
    int offsetX;
    int offsetY;
    int screenWidth;
    int screenHeight;
    /* 状态变量 */
    int mode;

    /* 缩放比 */
    float scale;
    /**
     * Crop shown in the header preview; after updateCutPreview it holds the rounded-corner
     * version.
     */
    Bitmap cutBitmap;
    /**
     * Unrounded copy of the current crop; this is the image written to disk on save.
     */
    Bitmap resultBitmap;
    Context context;

    ImageView backButton;
    ImageView tempImage;
    ImageView headerImage;
    ImageView cutImage;
    RelativeLayout bottomLayout;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jw_activity_cut_image);
        context = this;
        initViews();
        // Layout must be computed first, because createCutBitmap and updateCutPreview read scale,
        // offsets and mode from it.
        loadSourceImage();
        // A missing or undecodable file leaves sourceBitmap null, so the activity ends with result
        // 0 before any cropping.
        if (sourceBitmap == null) {
            setResult(0);
            finish();
            return;
        }
        createCutBitmap();
        updateCutPreview();
        contact = (Contact) getIntent().getSerializableExtra("contact");

    }

    public void initViews() {
        tempImage = (ImageView) findViewById(R.id.temp);
        headerImage = (ImageView) findViewById(R.id.header_img);
        saveButton = (Button) findViewById(R.id.save);

        backButton = (ImageView) findViewById(R.id.back_btn);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);

        cutImage = (ImageView) findViewById(R.id.layout_cut);
        // Only the crop box takes touches; dragging and pinching it are both handled by
        // touchListener.
        cutImage.setOnTouchListener(touchListener);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

    }

    public void loadSourceImage() {
        try {
            File file = new File("/sdcard" + "/SmartHome/" + "temp");
            // The image is always read from the same temp path; any exception in this method is
            // caught below, so a failed decode shows up only as a null sourceBitmap.
            sourceBitmap = ImageUtil.decodeScaledFile(file, 500, 500);

            DisplayMetrics displaysMetrics = new DisplayMetrics();
            displaysMetrics = this.getResources().getDisplayMetrics();
            screenWidth = displaysMetrics.widthPixels;
            screenHeight = displaysMetrics.heightPixels;

            float scaleX, scaleY;
            AbsoluteLayout.LayoutParams tempParams = (AbsoluteLayout.LayoutParams) tempImage
                    .getLayoutParams();
            AbsoluteLayout.LayoutParams cutParams;
            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLayout
                    .getLayoutParams();
            cutParams = (AbsoluteLayout.LayoutParams) cutImage.getLayoutParams();
            {
                // scaleX and scaleY start as the source size and become the displayed size;
                // comparing them picks landscape, portrait or square layout.
                scaleX = sourceBitmap.getWidth();
                scaleY = sourceBitmap.getHeight();

                if (scaleX > scaleY) {
                    /* 以横向适应屏幕设计的尺寸 */
                    scaleX = (float) (screenWidth);
                    // Landscape fits the screen width, e.g. a 500x300 source on a 1080-wide screen
                    // is shown 1080x648.
                    scaleY = scaleY * scaleX / sourceBitmap.getWidth();
                    if (scaleY >= (screenHeight)) {
                        /* 以横向的尺寸放下不够时，不做布局 */
                    } else {
                        // scale is source pixels per displayed pixel, 500/1080 in the example, and
                        // turns box positions back into source coordinates.
                        scale = sourceBitmap.getWidth() / scaleX;
                        imageWidth = (int) scaleX;
                        imageHeight = (int) scaleY;
                        offsetX = 0;
                        // Centres the image vertically in the area above the bottom bar: with
                        // screen height 1920 and bar 200, offsetY is 860 - 324 = 536.
                        offsetY = (screenHeight - bottomParams.height) / 2
                                - imageHeight / 2;
                        tempParams.width = imageWidth;
                        tempParams.height = imageHeight;
                        tempParams.x = offsetX;
                        tempParams.y = offsetY;
                        tempImage.setLayoutParams(tempParams);
                        tempImage.setImageBitmap(sourceBitmap);
                        cutParams.x = offsetX;
                        cutParams.y = offsetY;
                        // Box side equals the displayed height, the shorter side, so the largest
                        // possible square starts at the image's top-left.
                        cutParams.width = imageHeight;
                        cutParams.height = imageHeight;
                        maxSize = imageHeight;
                        cutImage.setLayoutParams(cutParams);
                        mode = 0;
                    }
                } else if (scaleX < scaleY) {
                    /* 以竖向适应屏幕设计的尺寸 */
                    scaleY = (float) (screenHeight - bottomParams.height);
                    // Portrait first fits the height above the bottom bar: a 300x500 source with
                    // 1720 pixels available is shown 1032 wide.
                    scaleX = scaleX * scaleY / sourceBitmap.getHeight();
                    // If fitting the height would overflow the screen width, it falls back to
                    // fitting the width as in landscape, so mode stays 0 with vertical centring.
                    if (scaleX >= screenWidth) {
                        scaleX = (float) screenWidth;
                        scaleY = sourceBitmap.getHeight() * scaleX / sourceBitmap.getWidth();
                        scale = sourceBitmap.getWidth() / scaleX;
                        imageWidth = (int) scaleX;
                        imageHeight = (int) scaleY;
                        offsetX = 0;
                        offsetY = (screenHeight - bottomParams.height) / 2
                                - imageHeight / 2;
                        tempParams.width = imageWidth;
                        tempParams.height = imageHeight;
                        tempParams.x = offsetX;
                        tempParams.y = offsetY;
                        tempImage.setLayoutParams(tempParams);
                        tempImage.setImageBitmap(sourceBitmap);
                        cutParams.x = offsetX;
                        cutParams.y = offsetY;
                        cutParams.width = imageWidth;
                        cutParams.height = imageWidth;
                        maxSize = imageWidth;
                        cutImage.setLayoutParams(cutParams);
                        mode = 0;
                    } else {
                        // In the 300x500 example, scale is 500/1720, and the image is centred
                        // horizontally with offsetX 540 - 516 = 24 and offsetY 0.
                        scale = sourceBitmap.getHeight() / scaleY;
                        imageWidth = (int) scaleX;
                        imageHeight = (int) scaleY;
                        offsetX = screenWidth / 2 - imageWidth / 2;
                        offsetY = 0;
                        tempParams.width = imageWidth;
                        tempParams.height = imageHeight;
                        tempParams.x = offsetX;
                        tempParams.y = offsetY;
                        tempImage.setLayoutParams(tempParams);
                        tempImage.setImageBitmap(sourceBitmap);
                        cutParams.x = offsetX;
                        cutParams.y = offsetY;
                        cutParams.width = imageWidth;
                        cutParams.height = imageWidth;
                        maxSize = imageWidth;
                        cutImage.setLayoutParams(cutParams);
                        mode = 1;
                    }
                } else if (scaleX == scaleY) {
                    // A square source fills the screen width and is centred vertically like
                    // landscape, but is tagged mode 2.
                    scaleX = (float) screenWidth;
                    scaleY = scaleX;
                    scale = sourceBitmap.getWidth() / scaleX;
                    imageWidth = (int) scaleX;
                    imageHeight = (int) scaleY;
                    offsetX = 0;
                    offsetY = (screenHeight - bottomParams.height) / 2
                            - imageHeight / 2;
                    tempParams.width = imageWidth;
                    tempParams.height = imageHeight;
                    tempParams.x = offsetX;
                    tempParams.y = offsetY;
                    tempImage.setLayoutParams(tempParams);
                    tempImage.setImageBitmap(sourceBitmap);
                    cutParams.x = offsetX;
                    cutParams.y = offsetY;
                    cutParams.width = imageWidth - 1;
                    cutParams.height = imageWidth - 1;
                    maxSize = imageWidth - 1;
                    cutImage.setLayoutParams(cutParams);
                    mode = 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the pixel distance between the first two pointers; with only one pointer, reading
     * index 1 throws and 0 is returned, which ACTION_MOVE treats as the end of a pinch.
     */
    private float getSpacing(MotionEvent event) {
        float spacing = 0;
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            spacing = (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spacing;
    }

    /**
     * Gesture state lives in the listener: pointerMode 1 means drag and 0 means pinch, and
     * startX/startY hold the finger's offset from the box's corner at touch-down.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        boolean touching = false;
        float currentSpacing;
        float lastSpacing;
        int pointerMode;
        float startX;
        float startY;
        int startWidth;
        int startHeight;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = 0;
            int y = 0;
            AbsoluteLayout.LayoutParams cutParams = (AbsoluteLayout.LayoutParams) cutImage
                    .getLayoutParams();
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    pointerMode = 1;
                    startWidth = cutParams.width;
                    startHeight = cutParams.height;
                    // Keeping the finger's offset inside the box lets moves preserve it, so the
                    // box does not jump under the finger; a touch at raw x 300 on a box at x 100
                    // gives startX 200.
                    startX = event.getRawX() - cutParams.x;
                    startY = event.getRawY() - cutParams.y;
                    touching = true;


                    break;
                // A second finger switches to pinch mode and records the starting distance that
                // later moves compare against.
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    pointerMode = 0;
                    lastSpacing = getSpacing(event);
                    Logger.debug("my", "ACTION_POINTER_DOWN:" + lastSpacing);

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pointerMode == 0) {
                        currentSpacing = getSpacing(event);
                        if (currentSpacing == 0) {
                            pointerMode = 1;
                        } else {
                            // The change in finger distance becomes the change in box side;
                            // spreading from 200 to 230 pixels grows the box by 30.
                            float location = currentSpacing - lastSpacing;
                            scaleCutImage(location);
                            updateCutPreview();
                            lastSpacing = currentSpacing;
                        }
                    } else {
                        // Each mode clamps the box inside the displayed image. Bounds omit offsetX
                        // in modes 0 and 2 and offsetY in mode 1, where loadSourceImage sets that
                        // offset to 0.
                        switch (mode) {
                            case 0:
                                // With imageWidth 1080 and a 648 box, x is kept between 0 and 432.
                                x = (int) (event.getRawX() - startX);
                                if (x < offsetX)
                                    x = offsetX;
                                else if (x > imageWidth - startWidth)
                                    x = imageWidth - startWidth;
                                y = (int) (event.getRawY() - startY);
                                if (y < offsetY)
                                    y = offsetY;
                                else if (y > imageHeight - startHeight
                                        + offsetY)
                                    y = imageHeight - startHeight + offsetY;

                                break;

                            case 1:
                                // In the 1032-wide example with offsetX 24 and a 1032 box, x is
                                // pinned to 24.
                                x = (int) (event.getRawX() - startX);
                                if (x < offsetX)
                                    x = offsetX;
                                else if (x > imageWidth - startWidth + offsetX)
                                    x = imageWidth - startWidth + offsetX;
                                y = (int) (event.getRawY() - startY);
                                if (y < offsetY)
                                    y = offsetY;
                                else if (y > imageHeight - startHeight)
                                    y = imageHeight - startHeight;
                                break;
                            case 2:
                                x = (int) (event.getRawX() - startX);
                                if (x < offsetX)
                                    x = offsetX;
                                else if (x > imageWidth - startWidth)
                                    x = imageWidth - startWidth;
                                y = (int) (event.getRawY() - startY);
                                if (y < offsetY)
                                    y = offsetY;
                                else if (y > imageHeight - startHeight
                                        + offsetY)
                                    y = imageHeight - startHeight + offsetY;

                                break;
                        }
                        // The box is moved first, then the preview is recut, so the preview always
                        // matches the box's new place.
                        cutParams.x = x;
                        cutParams.y = y;
                        cutImage.setLayoutParams(cutParams);
                        updateCutPreview();

                    }

                    break;
            }
            return true;
        }
    };

    /**
     * 对裁剪框的大小进行缩放
     */
    void scaleCutImage(float ratio) {
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) cutImage
                .getLayoutParams();

        // ratio is pixels added to the side, not a factor. The side is clamped to
        // minSize..maxSize, and width and height change together so the box stays square.
        if (params.width + ratio > maxSize) {
            params.width = maxSize;
            params.height = maxSize;
        } else if (params.width + ratio < minSize) {
            params.width = minSize;
            params.height = minSize;
        } else {
            params.width = (int) (params.width + ratio);
            params.height = (int) (params.height + ratio);
        }
        // Growth can push the box past the image's right or bottom edge; shifting it left or up
        // keeps the full box over the image.
        if (params.x + params.width > offsetX + imageWidth) {
            params.x = offsetX + imageWidth - params.width;
        }
        if (params.y + params.height > offsetY + imageHeight) {
            params.y = offsetY + imageHeight - params.height;
        }
        cutImage.setLayoutParams(params);
    }

    void createCutBitmap() {
        // The first crop is a minSize square at the source's top-left, converted to source pixels
        // through scale.
        cutBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, (int) (minSize * scale), (int) (minSize * scale));

        // Crops under 32 source pixels end the activity with result 0; scale 0.2 gives 150 * 0.2 =
        // 30 and trips this.
        if (cutBitmap.getWidth() < 32) {
            setResult(0);
            ToastUtil.show(context, R.string.image_size_too_small);
            finish();
        }
    }

    /**
     * 按裁剪框的位置截取图像并更新头像预览
     */
    void updateCutPreview() {
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) cutImage
                .getLayoutParams();
        // Subtracts the mode's nonzero offset to get the box position relative to the image, then
        // multiplies by scale to reach source pixels.
        switch (mode) {
            case 0:
                // With the landscape example box at (0, 536), side 648 and scale 500/1080, the
                // source rectangle starts at (0, 0) and is about 300 wide.
                x = (int) (params.x * scale);
                y = (int) ((params.y - offsetY) * scale);
                width = (int) (params.width * scale);
                height = (int) (params.height * scale);

                break;
            case 1:
                // With the portrait example box at (24, 0) and scale 500/1720, x is 0 and a 1032
                // box maps to about 300 source pixels.
                x = (int) ((params.x - offsetX) * scale);
                y = (int) (params.y * scale);
                width = (int) (params.width * scale);
                height = (int) (params.height * scale);
                Logger.debug("my", x + ":" + y + ":" + width + ":" + height);
                Logger.debug("my", sourceBitmap.getWidth() + ":" + sourceBitmap.getHeight());
                break;
            case 2:
                x = (int) (params.x * scale);
                y = (int) ((params.y - offsetY) * scale);
                width = (int) (params.width * scale);
                height = (int) (params.height * scale);
                break;
        }

        try {
            // Bitmap.createBitmap throws IllegalArgumentException when the rectangle leaves the
            // source; that is caught below and leaves the preview as it was.
            cutBitmap = Bitmap.createBitmap(sourceBitmap, x, y, width, height);
            // Keeps a plain copy before the crop is rounded, so the saved file has square corners.
            resultBitmap = Bitmap.createBitmap(cutBitmap, 0, 0, cutBitmap.getWidth(), cutBitmap.getHeight());
            Logger.debug("my", "" + cutBitmap.getWidth());
            Logger.debug("my", "" + ImageUtil.scaleValue(cutBitmap.getWidth()));
            // The corner radius is derived from the crop width by ImageUtil.scaleValue; only the
            // preview is rounded.
            cutBitmap = ImageUtil.toRoundedCorners(cutBitmap,
                    ImageUtil.scaleValue(cutBitmap.getWidth()));
            headerImage.setImageBitmap(cutBitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.save:
                // Result 1 tells the caller a header was saved; back and early exits use 0 or set
                // none.
                setResult(1);
                // Files go to a per-user, per-contact folder as "header", and the grayscale copy
                // as "header_gray".
                ImageUtil.saveJpeg(resultBitmap, "/sdcard" + "/SmartHome/" + NpcCommon.userId + "/" +
                        contact.contactId + "/", "header");
                // The colour version is written before resultBitmap is replaced by its grayscale
                // form.
                resultBitmap = ImageUtil.toGrayscale(resultBitmap);
                ImageUtil.saveJpeg(resultBitmap, "/sdcard" + "/SmartHome/" + NpcCommon.userId + "/" +
                        contact.contactId + "/", "header_gray");
                finish();

                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each bitmap is recycled only if present and not yet recycled, since onCreate may have
        // finished before some were created.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        if (cutBitmap != null && !cutBitmap.isRecycled()) {
            cutBitmap.recycle();
        }
        if(resultBitmap != null && !resultBitmap.isRecycled()){
            resultBitmap.recycle();
        }
    }

    @Override
    public int getActivityId() {
        return 38;
    }
}
