/*
 * Settings screen reached from login, where the user edits the API key, server host and port,
 * picks a device model, opens the update download link and starts a scan test. onCreate binds the
 * views and listeners, then calls ini. ini splits the saved server address into host and port
 * fields and at once writes the key and rebuilt address back to preferences. The live values sit
 * in static fields of Comm and Config, which are updated together with the saved preferences.
 * onClick dispatches on the clicked view's id.
 */
package com.hk.alsalia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.Config;
import com.hk.alsalia.comm.HKSelectDialog;
import com.hk.alsalia.comm.UtilPre;

/**
 * 登录界面设置
 *
 */
public class LoginSetActivity extends Base2Activity implements View.OnClickListener {
    Button btBack, btSave, btUpdateVersion, btScanTest;
    EditText vApikey, vServiceURL, vPort;
    TextView vDeviceModel, vDeviceImei;
    ImageView vSpinner;

    /**
     * The array position is the stored model value (the DeviceModle preference and
     * Comm.DeviceModel), so reordering it changes what saved indexes mean.
     */
    String[] deviceName;   //型號

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_set);

        // Built here rather than at field declaration because getString needs the created Activity
        // context.
        deviceName = new String[]{
                "IData",
                getString(R.string.login_xiaoBang),
                getString(R.string.login_keyBoard)
        };
        vApikey = (EditText) findViewById(R.id.login_set_apikey);
        vServiceURL = (EditText) findViewById(R.id.login_set_service_url);

        btBack = (Button) findViewById(R.id.login_set_back);
        btSave = (Button) findViewById(R.id.login_set_save);
        btUpdateVersion = (Button) findViewById(R.id.login_set_update);
        btScanTest = (Button) findViewById(R.id.login_set_ScanTest);
        vDeviceModel = (TextView) findViewById(R.id.login_set_device_model);
        vDeviceImei = (TextView) findViewById(R.id.login_set_device_IMEI);
        vSpinner = (ImageView) findViewById(R.id.iv_spinner);
        vPort = (EditText) findViewById(R.id.login_set_ipport);

        btSave.setOnClickListener(this);
        btBack.setOnClickListener(this);
        btUpdateVersion.setOnClickListener(this);
        btScanTest.setOnClickListener(this);
        vDeviceModel.setOnClickListener(this);
        vSpinner.setOnClickListener(this);
        ini();
    }

    private void ini() {
        vApikey.setText(Comm.APIKey);

        String ip = "";
        String port = "";
        // A fixed host inside the stored address is rewritten to another host before splitting, so
        // the fields show the replacement.
        if (Config.URLServer.contains("203.0.113.10")) {
            Config.URLServer = Config.URLServer.replace("203.0.113.10", "app-server.example");
        }
        if (Config.URLServer.contains(":")) {
            ip = Config.URLServer.substring(0, Config.URLServer.lastIndexOf(":"));
            port = Config.URLServer.substring(Config.URLServer.lastIndexOf(":") + 1, Config.URLServer.length());
        }
        vServiceURL.setText(ip);
        vPort.setText(port);

        if (!isNull(vApikey)) {
            Comm.APIKey = getStr(vApikey);
            UtilPre.save(this, UtilPre.Str.APIKey, Comm.APIKey);
        }
        if (!isNull(vServiceURL)) {
            Config.URLServer = getStr(vServiceURL).trim() + ":" + getStr(vPort).trim();
            UtilPre.save(this, UtilPre.Str.ServiceURL, Config.URLServer);
        }
        if (!isNull(Comm.IMEI)) {
            vDeviceImei.setText(Comm.IMEI);
        }

        // Places the cursor at the end of the port text, so the user can edit the port straight
        // away.
        vPort.requestFocus();//获取光标
        vPort.setSelection(vPort.length());

        // The stored int is used directly as an array index, so it must lie within 0 to 2; the
        // model dialog below only ever saves such indexes.
        int DeviceModelIndex = UtilPre.getInt(this, UtilPre.Str.DeviceModle);
        vDeviceModel.setText(deviceName[DeviceModelIndex]);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Saves the address and runs Config.iniURL before Config.URLServerApk is read, then
            // hands that URL to whatever app handles ACTION_VIEW.
            case R.id.login_set_update:
                if (!isNull(vServiceURL)) {
                    Config.URLServer = getStr(vServiceURL).trim() + ":" + getStr(vPort).trim();
                    UtilPre.save(this, UtilPre.Str.ServiceURL, Config.URLServer);
                    Config.iniURL();
                    toast(getString(R.string.login_saveSuccess));
                }

                Uri uri = Uri.parse(Config.URLServerApk);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));

                break;

            case R.id.login_set_back:
                finish();
                break;
            case R.id.login_set_save:
                if (!isNull(vApikey)) {
                    Comm.APIKey = getStr(vApikey);
                    UtilPre.save(this, UtilPre.Str.APIKey, Comm.APIKey);
                }
                // The API key is already saved before this check, so it persists even when an
                // empty port stops the save.
                if (isNull(vPort)) {
                    toast(getString(R.string.login_portIsNull));
                    return;
                }
                if (!isNull(vServiceURL) && !isNull(vPort)) {
                    Config.URLServer = getStr(vServiceURL).trim() + ":" + getStr(vPort).trim();
                    UtilPre.save(this, UtilPre.Str.ServiceURL, Config.URLServer);
                    Config.iniURL();
                }
                // The success toast needs both a key and a host, even though the address was saved
                // above.
                if (!isNull(vApikey) && !isNull(vServiceURL)) {
                    toast(getString(R.string.login_saveSuccess));
                }
                break;

            case R.id.iv_spinner:
                // Anchored to the host field; the picked item's title replaces only the host text
                // and leaves the port as it is.
                PopupMenu popupMenu = new PopupMenu(this, vServiceURL);
                popupMenu.getMenuInflater().inflate(R.menu.ipaddress, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        vServiceURL.setText(item.getTitle());
                        return false;
                    }
                });
                popupMenu.show();
                break;
            case R.id.login_set_device_model:
                // The chosen index is saved to preferences, copied to Comm.DeviceModel and shown,
                // which keeps all three in step.
                new HKSelectDialog(this, deviceName) {
                    @Override
                    public void onItemClick(final int index, String str) {
                        UtilPre.save(LoginSetActivity.this, UtilPre.Str.DeviceModle, index);
                        Comm.DeviceModel = index;
                        vDeviceModel.setText(deviceName[index]);
                    }
                }.show();
                break;
            case R.id.login_set_ScanTest:
                gotoActivity(ScanTestActivity.class);
                break;

            default:
                break;
        }
    }
}
