/*
 * Screen that lists other apps fetched from a web service, with a native ad header above the list.
 * onCreate builds the list and sends an asynchronous GET carrying this app's package name; the
 * handler parses the JSON with Gson, hands the entries to PlayStoreAdapter, and closes the screen
 * when the list comes back empty. Back exits only while ActionGate reports busy.
 */
package com.velrivel.army.photosuit.montage.adview;

import cz.msebera.android.httpclient.Header;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivel.army.photosuit.montage.BaseActivity;
import com.velrivel.army.photosuit.montage.R;
import com.velrivel.army.photosuit.montage.cache.ActionGate;
import com.velrivel.army.photosuit.montage.cache.AppConfig;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class AdViewActivity extends BaseActivity {
    ViewGroup header;
    public NativeAd nativeAd;
    public LinearLayout nativeAdContainer;

    private PlayStoreAdapter playStoreAdapter;
    private ArrayList<PlayStoreResponse.PlayStore> playstorelist = new ArrayList<>();
    private ListView lstplaystorelist;

    private void getPlayStoreList() {
        RequestParams params = new RequestParams();
        params.put("link", getApplicationContext().getPackageName());

        AsyncHttpClient client = new AsyncHttpClient();
        // On failure only the error message is logged and the list stays as it was.
        client.setTimeout(5000);
        client.get(AppConfig.apiUrl, params, new GetPlayStoreListHandler());
    }

    public class GetPlayStoreListHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
            try {
                String decodeResponse = new String(responseBody, "UTF-8");
                Log.e("respones", "response " + decodeResponse);

                // An empty body leaves the screen unchanged; a body whose list is empty closes the
                // activity.
                if (decodeResponse.length() > 0) {
                    PlayStoreResponse playstoreresponse = new Gson().fromJson(decodeResponse, PlayStoreResponse.class);
                    if (playstoreresponse.playstorelist.size() > 0) {
                        // Entries are appended to playstorelist and the adapter is reset to the
                        // whole list, so a second response would show both sets.
                        playstorelist.addAll(playstoreresponse.playstorelist);
                        playStoreAdapter.addAll(playstorelist);
                    } else {
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int responseCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e("", "throwable " + error.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Fills the header row's icon, title, subtitle and call-to-action from a loaded native ad,
     * registers the row for ad clicks and makes the natively container visible; the view must
     * contain all five ids.
     */
    public static void inflateNativeAd(NativeAd nativeAd, View adView) {
        ImageView nativeAdIcon = (ImageView)adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView)adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdSubtitle = (TextView)adView.findViewById(R.id.nativeAdSubTitle);
        TextView installAppBtn = (TextView)adView.findViewById(R.id.txtNativeInstall);
        LinearLayout adViewNative = (LinearLayout) adView.findViewById(R.id.natively);
        installAppBtn.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdSubtitle.setText(nativeAd.getAdSocialContext());

        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
        nativeAd.registerViewForInteraction(adView);
        adViewNative.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // When ActionGate is busy the press exits; otherwise it calls lockFor(3000) and shows a
        // hint, so a second press while the gate is busy leaves.
        if (ActionGate.isBusy()) {
            super.onBackPressed();
        } else {
            ActionGate.lockFor(3000L);
            Toast toast = Toast.makeText(getApplicationContext(), "Tap Again to exit", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addviewactivity);

        playstorelist = new ArrayList<PlayStoreResponse.PlayStore>();
        playStoreAdapter = new PlayStoreAdapter(this);
        lstplaystorelist = (ListView) findViewById(R.id.lstplaystorelist);
        header = (ViewGroup) getLayoutInflater().inflate(R.layout.nativeadviewitem, lstplaystorelist, false);
        // The header is not selectable and sits above the app rows, so list positions are one
        // ahead of adapter positions.
        lstplaystorelist.addHeaderView(header, null, false);
        lstplaystorelist.setAdapter(playStoreAdapter);
        
        getPlayStoreList();
        // The request is asynchronous, so playstorelist is still empty here and this call only
        // clears the adapter; the handler fills it later.
        playStoreAdapter.addAll(playstorelist);
    }
}
