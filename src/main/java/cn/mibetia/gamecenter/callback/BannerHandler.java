/*
 * Converts the banner reply into a BannerResponse of ResourceRef entries, caches it with
 * GameCache.setBannerInfo and then notifies the ResponseCallback. The reply is URL-decoded, parsed
 * as JSON and split on the status field. Status 200 reads the banner array, other statuses forward
 * the server error code, and parse failures become ERROR_NETWORK. Unlike the ad handlers, the list
 * key here is banner and each entry carries only four fields.
 */
package cn.mibetia.gamecenter.callback;

import android.content.Context;

import cn.mibetia.gamecenter.api.GameCache;
import cn.mibetia.gamecenter.model.ResourceRef;
import cn.mibetia.gamecenter.response.BannerResponse;
import cn.mibetia.gamecenter.sdk.ErrorMessages;
import cn.mibetia.gamecenter.util.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取banner列表
 */
public class BannerHandler implements HttpResponseListener {

    private Context context;

    private ResponseCallback callback;

    public BannerHandler(Context context, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(String ret, Object obj) {

        // Blank replies skip decoding and fail at parsing. A failed decode leaves the original
        // text in place.
        if(!StringUtil.isEmpty(ret))
        {
            try {
                ret = URLDecoder.decode(ret, "UTF-8");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        try {

            JSONObject jsonObj = new JSONObject(ret);
            int status = jsonObj.getInt("status");

            BannerResponse bannerResponse = new BannerResponse();
            bannerResponse.setStatus(status);

            if (200 == status) {

                // The array is named banner here, not record. A reply lacking it throws and is
                // reported as ERROR_NETWORK.
                JSONArray itemlist = jsonObj.getJSONArray("banner");

                List<ResourceRef> banner = new ArrayList<>();

                for (int i = 0; i < itemlist.length(); ++i) {

                    ResourceRef item = new ResourceRef();
                    JSONObject itemObj = itemlist.getJSONObject(i);

                    // gameid is stored as the resource type, imgurl as the URL, imgid as the flag
                    // and packetid as the resource id.
                    item.setResourceType(itemObj.getInt("gameid"));
                    item.setResourceUrl(itemObj.getString("imgurl"));
                    item.setResourceFlag(itemObj.getInt("imgid"));
                    item.setResourceId(itemObj.getString("packetid"));

                    banner.add(item);
                }

                bannerResponse.setBannerList(banner);
                // The cache write precedes onSuccess, so listeners see fresh banner data in
                // GameCache.
                GameCache.getInstance().setBannerInfo(context, bannerResponse);
                callback.onSuccess(bannerResponse);

            } else {

                // For example, status 404 with error 3 gives onError(3, "").
                bannerResponse.setErrorCode(jsonObj.getInt("error"));
                callback.onError(bannerResponse.getErrorCode(), "");
            }

        } catch (JSONException e1) {

            e1.printStackTrace();
            callback.onError(ErrorMessages.ERROR_NETWORK, e1.getMessage());
        }

    }

    @Override
    public void onError(int errorCode, Exception ex) {
        callback.onError(errorCode, ex.getMessage());
    }
}
