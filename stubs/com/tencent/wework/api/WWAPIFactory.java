// Stand-in for WeCom's com.tencent.wework.api.WWAPIFactory: the IWWAPI goes to the WeCom app
// (package com.tencent.wework) through an ACTION_SEND intent carrying the message. Only auth
// requests get a response from WeCom, so the handler is not called for media messages.
package com.tencent.wework.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.wework.api.model.BaseMessage;

public class WWAPIFactory {

    private static final String WEWORK = "com.tencent.wework";

    public static IWWAPI createWWAPI(Context context) {
        return new IWWAPI() {
            private String schema;

            @Override
            public boolean registerApp(String schema) {
                this.schema = schema;
                return !TextUtils.isEmpty(schema);
            }

            @Override
            public boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler) {
                try {
                    context.getPackageManager().getPackageInfo(WEWORK, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                if (TextUtils.isEmpty(schema) || !message.checkArgs()) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEWORK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("schema", schema).putExtra("appPkg", message.appPkg).putExtra("appName", message.appName)
                        .putExtra("appId", message.appId).putExtra("agentId", message.agentId);
                message.toIntent(intent);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
