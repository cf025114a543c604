/*
 * Registers the native web view component with React Native under the name RNWebView and turns
 * commands from JS into calls on RNWebView. getCommandsMap maps command names to the integer ids
 * that receiveCommand switches on, and getExportedCustomDirectEventTypeConstants declares the
 * event names the component's JS props can subscribe to. Most commands carry a ReadableArray whose
 * first element is a map; the load, loadDelay and share paths unpack it into a WebParamsBean
 * before calling the view. Each view is built with the application context kept by this manager
 * plus the themed context of its screen.
 */
package com.rallevel.yzy.react.module.web;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class WuWebViewManager extends SimpleViewManager<RNWebView> {

    /**
     * Command ids; each must match its entry in getCommandsMap, since receiveCommand gets the id
     * React Native resolves from the command name.
     */
    public static final int LOAD = 1;
    public static final int CALLBACK = 2;
    public static final int BACK_PRESS = 3;
    public static final int SHARE_PRESS = 4;
    public static final int RE_LOAD = 5;
    public static final int LOAD_DELAY = 6;
    private ReactApplicationContext reactApplicationContext;

    public WuWebViewManager(ReactApplicationContext reactApplicationContext) {
        this.reactApplicationContext = reactApplicationContext;
    }

    @Nonnull
    @Override
    public String getName() {
        return "RNWebView";
    }

    @Nonnull
    @Override
    protected RNWebView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        // Passes both contexts: the application one held since construction and the per-screen
        // themed one.
        return new RNWebView(reactApplicationContext, reactContext);
    }

    @Override
    public void onDropViewInstance(@Nonnull RNWebView view) {
        // Nothing beyond the base class's cleanup runs when a view is dropped.
        super.onDropViewInstance(view);
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each registrationName is the JS prop that receives the event of that key, e.g. an event
        // named onClose reaches the component's onClose prop.
        return MapBuilder.builder()
                .put("onBack", MapBuilder.of("registrationName", "onBack"))
                .put("onClose", MapBuilder.of("registrationName", "onClose"))
                .put("onReLogin", MapBuilder.of("registrationName", "onReLogin"))
                .put("onOpenUserCenter", MapBuilder.of("registrationName", "onOpenUserCenter"))
                .put("onTitleChange", MapBuilder.of("registrationName", "onTitleChange"))
                .put("onOpenNewWebView", MapBuilder.of("registrationName", "onOpenNewWebView"))
                .put("onOpenRN", MapBuilder.of("registrationName", "onOpenRN"))
                .build();
    }

    @javax.annotation.Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // These names are what JS passes when sending a command; the ids route to the cases of
        // receiveCommand.
        return MapBuilder.of(
                "load",
                LOAD,
                "callBack",
                CALLBACK,
                "backPress",
                BACK_PRESS,
                "sharePress",
                SHARE_PRESS,
                "reLoad",
                RE_LOAD,
                "loadDelay",
                LOAD_DELAY);
    }

    @Override
    public void receiveCommand(@Nonnull RNWebView root, int commandId, @javax.annotation.Nullable ReadableArray args) {
        switch (commandId) {
            case LOAD:
                load(root, args);
                break;

            case CALLBACK:
                // Requires args holding a string then a map; with null args this throws
                // NullPointerException. The map is turned into a HashMap before it reaches the
                // view.
                root.callBack(args.getString(0), args.getMap(1).toHashMap());
                break;

            case BACK_PRESS:
                // No argument means backPress(true); otherwise the first boolean decides. The
                // early return has the same effect as the break.
                if (args == null || args.size() <= 0) {
                    root.backPress(true);
                    return;
                }

                root.backPress(args.getBoolean(0));
                break;

            case SHARE_PRESS:
                sharePress(root, args);
                break;

            case RE_LOAD:
                // Without an argument the current page is reloaded; with one, its first string is
                // handed to reLoad.
                if (args == null || args.size() <= 0) {
                    root.reLoad();
                } else {
                    root.reLoad(args.getString(0));
                }
                break;

            case LOAD_DELAY:
                loadDelay(root, args);
                break;

            // Unknown command ids are ignored.
            default:
                break;
        }
    }

    /**
     * Only url is read without a hasKey check; every other field defaults to an empty string, or
     * false for shareTag, when its key is absent.
     */
    private void sharePress(@Nonnull RNWebView root, @javax.annotation.Nullable ReadableArray args) {
        if (args == null) {
            return;
        }

        // A null array or a null first element ends the command without calling the view.
        ReadableMap map = args.getMap(0);
        if (map == null) {
            return;
        }

        String url = map.getString("url");

        String title = "";
        if (map.hasKey("title")) {
            title = map.getString("title");
        }

        String content = "";
        if (map.hasKey("content")) {
            content = map.getString("content");
        }

        String imageUrl = "";
        if (map.hasKey("imageUrl")) {
            imageUrl = map.getString("imageUrl");
        }

        boolean shareTag = false;
        if (map.hasKey("shareTag")) {
            shareTag = map.getBoolean("shareTag");
        }

        String shareUrl = "";
        if (map.hasKey("shareUrl")) {
            shareUrl = map.getString("shareUrl");
        }

        String shareTitle = "";
        if (map.hasKey("shareTitle")) {
            shareTitle = map.getString("shareTitle");
        }

        String shareArticleId = "";
        if (map.hasKey("shareArticleId")) {
            shareArticleId = map.getString("shareArticleId");
        }

        String cmsContentId = "";
        if (map.hasKey("cmsContentId")) {
            cmsContentId = map.getString("cmsContentId");
        }

        String agentId = "";
        if (map.hasKey("agentId")) {
            agentId = map.getString("agentId");
        }

        String corpId = "";
        if (map.hasKey("corpId")) {
            corpId = map.getString("corpId");
        }

        String schema = "";
        if (map.hasKey("schema")) {
            schema = map.getString("schema");
        }

        // Argument order matters: WebParamsBean takes shareTag after cmsContentId, not in the
        // order the keys are read above.
        root.sharePress(new WebParamsBean(url, title, content, imageUrl, shareUrl, shareTitle, shareArticleId, cmsContentId, shareTag, agentId, corpId, schema));
    }

    /**
     * Only url is taken from the map; the bean's other fields keep what the one-argument
     * constructor gives them.
     */
    private void load(@Nonnull RNWebView root, @javax.annotation.Nullable ReadableArray args) {
        if (args == null) {
            return;
        }

        ReadableMap map = args.getMap(0);
        if (map == null) {
            return;
        }

        String url = map.getString("url");

        root.load(new WebParamsBean(url));
    }

    /**
     * Same unpacking as load, but the bean goes to the view's loadDelay instead.
     */
    private void loadDelay(@Nonnull RNWebView root, @javax.annotation.Nullable ReadableArray args) {
        if (args == null) {
            return;
        }

        ReadableMap map = args.getMap(0);
        if (map == null) {
            return;
        }

        String url = map.getString("url");

        root.loadDelay(new WebParamsBean(url));
    }

}
