/*
 * Shows a pay-channel picker. After setting up the shared ImageLoader, it builds one image button
 * per channel number from SdkHelp's init params, loading each image from the CDN base URL. Each
 * channel's number becomes its button's view id, so onClick can pass it straight to
 * GoogleIabHelp.onSelected and then close. The close icon simply finishes.
 */
package com.quicksdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quicksdk.R;
import com.quicksdk.help.GoogleIabHelp;
import com.quicksdk.help.SdkHelp;
import com.quicksdk.utils.ResourcesUtil;

public class ChongZhiActivity extends Activity implements View.OnClickListener {

    private ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.quick_layout_pt);
        // The image loader is set up before initPlatform because the loop there calls displayImage
        // for each channel.
        initImageLoader();
        initPlatform();
    }

    private void initImageLoader() {
        // Shows a placeholder while loading and keeps downloaded images off disk; these become the
        // default options for the displayImage calls below.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.quick_icon_imgloading)
                .cacheOnDisk(false)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void initPlatform() {
        close = findViewById(R.id.close);
        close.setOnClickListener(this);
        TableLayout payChannelTableLayout = findViewById(R.id.payChannelTableLayout);
        int[] channelList = SdkHelp.getInstance().getInfo().getInitParams().getFuQianList();
        // A null or empty list adds no rows, leaving only the close icon to tap.
        if(channelList != null && channelList.length > 0) {
            TableRow row = null;
            // one pay channel per table row
            for (int i = 0, j = channelList.length; i < j; i++) {
                // i % 1 is always 0. With three channels, for example, the loop builds three rows,
                // each holding one 235x60 dp image with a 15 dp left margin.
                int col = i % 1;
                if(col == 0) {
                    row = new TableRow(this);
                    TableLayout.LayoutParams rlp = new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    // Rows are spaced 8 dp apart, converted to pixels through the app context.
                    rlp.bottomMargin = ResourcesUtil.dps(SdkHelp.getInstance().appContext, 8);
                    row.setLayoutParams(rlp);
                    payChannelTableLayout.addView(row);
                }
                ImageView iBtn = new ImageView(this);
                // The channel number doubles as the view id, and onClick relies on this to know
                // which channel was tapped.
                iBtn.setId(channelList[i]);
                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if(col == 0) {
                    params.leftMargin = ResourcesUtil.dps(SdkHelp.getInstance().appContext, 15);
                } else {
                    params.leftMargin = ResourcesUtil.dps(SdkHelp.getInstance().appContext, 8);
                }
                iBtn.setLayoutParams(params);
                // Width and height are set on the same params object and applied again so the
                // fixed size takes effect.
                params.width = ResourcesUtil.dps(SdkHelp.getInstance().appContext, 235);
                params.height = ResourcesUtil.dps(SdkHelp.getInstance().appContext, 60);
                iBtn.setLayoutParams(params);
                ImageLoader.getInstance().displayImage(getImageUrl(channelList[i]), iBtn);
                iBtn.setOnClickListener(this);
                row.addView(iBtn);
            }

        }

    }

    private String getImageUrl(int channelNum) {
        // Joins the CDN base, "pt_", the number and ".png" with no separator added, so the base
        // must end with one. Channel 7 gives the base followed by "pt_7.png".
        StringBuilder url = new StringBuilder();
        url.append(SdkHelp.getInstance().getInfo().getConfig().getCdnURL()).append(
                        "pt_").append(channelNum).append(".png");
        return url.toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any id other than the close icon is treated as a channel number and passed to
        // GoogleIabHelp, and the picker then closes.
        if (id == close.getId()) {
            this.finish();
        } else {
            GoogleIabHelp.getInstance().onSelected(id);
            this.finish();
        }
    }


}
