// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: a share goes to the platform's client
// app. Client not installed (PackageManager) -> onError with the client exception; parameters the
// share type needs missing -> onError; else an ACTION_SEND intent with the text / image / link is
// started in the client and onComplete is reported. Needs MobSDK's privacy consent.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.mob.MobSDK;

import java.io.File;
import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    /** The action reported to the listener. */
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String clientPackage;
    private PlatformActionListener listener;

    protected Platform(String name, String clientPackage) {
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** The exception reported when the client app is not installed. */
    protected Throwable clientNotExist() {
        return new IllegalStateException(name + " client is not installed (" + clientPackage + ")");
    }

    /** The link of a web page share (QQ and QZone take it as titleUrl). */
    protected String link(ShareParams sp) {
        return sp.url;
    }

    public void share(ShareParams sp) {
        if (!MobSDK.isPolicyGranted()) {
            fail(new IllegalStateException("MobSDK privacy policy not granted (MobSDK.submitPolicyGrantResult)"));
            return;
        }
        Context context = MobSDK.getContext();
        try {
            context.getPackageManager().getPackageInfo(clientPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            fail(clientNotExist());
            return;
        }
        // The share is a plain ACTION_SEND intent to the client app, whereas the real SDK goes
        // through each platform's own SDK or API, so app keys and dev info play no part here.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(clientPackage).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (sp.shareType == SHARE_IMAGE) {
            Uri image = !TextUtils.isEmpty(sp.imagePath) && new File(sp.imagePath).isFile() ? Uri.fromFile(new File(sp.imagePath))
                    : TextUtils.isEmpty(sp.imageUrl) ? null : Uri.parse(sp.imageUrl);
            if (image == null) {
                fail(new IllegalArgumentException("error: image share needs an existing imagePath or an imageUrl"));
                return;
            }
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, image);
        } else if (sp.shareType == SHARE_WEBPAGE) {
            if (TextUtils.isEmpty(link(sp))) {
                fail(new IllegalArgumentException("error: web page share needs a url"));
                return;
            }
            intent.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, sp.title)
                    .putExtra(Intent.EXTRA_TEXT, (TextUtils.isEmpty(sp.text) ? "" : sp.text + "\n") + link(sp));
            if (!TextUtils.isEmpty(sp.imageUrl) || !TextUtils.isEmpty(sp.imagePath)) {
                intent.putExtra(Intent.EXTRA_STREAM, TextUtils.isEmpty(sp.imageUrl) ? Uri.fromFile(new File(sp.imagePath)) : Uri.parse(sp.imageUrl));
            }
        } else if (sp.shareType == SHARE_TEXT) {
            if (TextUtils.isEmpty(sp.text)) {
                fail(new IllegalArgumentException("error: text share needs a text"));
                return;
            }
            intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, sp.text);
        } else {
            fail(new IllegalArgumentException("error: share type " + sp.shareType + " is not supported"));
            return;
        }
        context.startActivity(intent);
        // onComplete follows as soon as the client activity is started, whatever the user then
        // does there, and onCancel is never called; the real SDK reports after the client returns
        // and calls onCancel on a cancelled share.
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<>());
        }
    }

    private void fail(Throwable t) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, t);
        }
    }

    public static class ShareParams {

        String title;
        String text;
        String imageUrl;
        String imagePath;
        String url;
        String titleUrl;
        int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
