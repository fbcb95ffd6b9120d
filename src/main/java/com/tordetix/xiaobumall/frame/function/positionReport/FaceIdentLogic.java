/*
 * Opens the face identification screen after the camera, coarse location and external storage
 * permissions are granted. PermissionUtils passes the per-permission results to a callback. If all
 * of them pass, a stored token decides between the login screen and Activity_FaceIdent. If any is
 * refused and neverAgreeList is non-empty, a dialog lists those permissions and offers the
 * permission settings. Otherwise only a toast is shown.
 */
package com.tordetix.xiaobumall.frame.function.positionReport;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tordetix.xiaobumall.R;
import com.tordetix.xiaobumall.custom.customLogin.login.Activity_Login;
import com.tordetix.xiaobumall.frame.util.PermissionUtils;
import com.tordetix.xiaobumall.frame.util.SimpleStore;
import com.tordetix.xiaobumall.frame.util.ToastUtil;

import java.util.List;
import java.util.Map;

public class FaceIdentLogic {
    public static void openFaceIdent(Activity activity) {
        PermissionUtils.getPermission(activity,new String[]
                {"android.permission.CAMERA","android.permission.ACCESS_COARSE_LOCATION","android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionUtils.PermissionCallBack() {

            @Override
            public void complete(Map<String, Boolean> resultMap, List<String> neverAgreeList) {
                if(PermissionUtils.isAllPass(resultMap)){

                    String token= SimpleStore.getData("token");
                    // A missing, empty or "0" token counts as logged out. isEmpty runs first, so
                    // equals is never called on null.
                    if(TextUtils.isEmpty(token)||token.equals("0")){
                        activity.startActivity(new Intent(activity, Activity_Login.class));
                        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }else {
                        Intent intentCamera = new Intent(activity, Activity_FaceIdent.class);
                        intentCamera.putExtra("Camera", 1);
                        activity.startActivity(intentCamera);
                    }

                }else {
                    if(neverAgreeList.size()>0){
                        // Builds one readable name per line, so two refused permissions A and B
                        // give "\nA\nB\n" as the dialog text.
                        String s="\n";
                        for(int i=0;i<neverAgreeList.size();i++){
                            s+=PermissionUtils.getPermissionlName(neverAgreeList.get(i))+"\n";
                        }
                        PermissionUtils.showPermissionDialog(activity,"重要提示","有未获取权限",s,"是否进入权限管理页面进行设置?");
                    }else {
                        ToastUtil.toast("上报位置需要有相应权限，请授权哦");
                    }

                }
            }
        });
    }
}
