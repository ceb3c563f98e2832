/*
 * Wraps ShareSDK one-key sharing, plus a helper that copies bundled assets to external storage.
 * The constructor initializes MobSDK and creates the single OnekeyShare that every share call
 * configures and shows. share sets the platform, title, text, link and image from its arguments,
 * logging and skipping each one that is null. fileFromAssets produces a local file whose path can
 * be passed to share as imageurl.
 */
package com.ice.onekeyshare.tools;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ice.onekeyshare.OnekeyShare;
import com.mob.MobSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShareTools {

    private Context context;
    private OnekeyShare onekeyShare;
    private String TAG = "OneKeyShareSDK";

    /**
     * 构造方法---> 初始化参数
     * @param context
     * @param myappkey   初始化时，需要添加注册你在MobSDK 官网创建的 应用，的appKey 和 appSecret 参数
     * @param myaAppSecret
     */
    public ShareTools(Context context, String myappkey, String myaAppSecret ) {
        // 初始化  ShareSdk
        this.context = context;
        MobSDK.init(context, myappkey, myaAppSecret);
        onekeyShare = new OnekeyShare();
    }


    /** 分享，参数为null时只记录日志，不设置该项
     * @param platform  平台的type
     * @param title
     * @param text 文本的内容
     *  @param url  一个分享的网页地址  ---需要规范
     * @param imageurl  图片地址 ---需要规范
     * */
    public void share(boolean  slient, String platform, String title, String text, String imageurl, String url){
        onekeyShare.setPlatform(platform);
        if ( title != null ){
            onekeyShare.setTitle(title);
        }else {
            Log.e(TAG, getClass().getSimpleName()+ "you share of title is null " );
        }
        if( text != null ){
            onekeyShare.setText(text);
        }else{
            Log.e(TAG, getClass().getSimpleName()+  "you share of content is null " );
        }
        if( url != null ){
            // One link serves as both the content URL and the title URL.
            onekeyShare.setUrl(url);
            onekeyShare.setTitleUrl(url);
        }else{
            Log.e(TAG, getClass().getSimpleName()+ "you share of titleUrl is null " );
        }
        if ( imageurl != null ){
            //  如果含http ，就是用 url ， 否则就用本地图片
            if (  imageurl.contains("http")){
                Log.i(TAG, getClass().getSimpleName() + " image url:"+imageurl );
                onekeyShare.setImageUrl(imageurl); //设置网址图片

            }else {
                File file = new File(imageurl);
                if ( file.exists()){
                    onekeyShare.setImagePath(imageurl);//本地
                    Log.i(TAG, getClass().getSimpleName() + " image path:"+imageurl );
                }else {
                    Log.e(TAG, getClass().getSimpleName() + "you share of image path is not exist " );
                }
            }

        }else{
            Log.e(TAG, getClass().getSimpleName() + "you share of image is null " );
        }
        //关闭 sso授权
        onekeyShare.disableSSOWhenAuthorize();
        // 设置不弹出分享菜单界面
        onekeyShare.setSilent(slient);
        // 启动分享GUI
        onekeyShare.show(context);
    }


    /**
     * 把assets/下的文件复制到sdcard的指定目录中，每次生成的file都是同一个
     * @param fileName  获取assets文件类下资源的文件名，包括文件后缀类型
     * @param logofoler  在sdcard  下保存logo路径的根目录
     * @return
     */
    public static   File fileFromAssets(String fileName, String logofoler) {


        // Stays null when external storage is not mounted, and that null is what the caller gets
        // back.
        File desFile = null;
        if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // 创建存储文件夹路径
            File dir =  new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+logofoler);
            if ( !dir.exists()){
                dir.mkdirs();
            }
            // 创建目标文件
            desFile = new File(dir+File.separator+fileName);
            // The same path is used on every call, and the copy below overwrites its content each
            // time.
            if ( !desFile.exists() ){
                try {
                    desFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 通过类加载器以IO流读取assets中的文件
            InputStream inputStream = ShareTools.class.getClassLoader().getResourceAsStream("assets/"+fileName);

            try {
                if (inputStream == null) {
                    throw new FileNotFoundException("assets/" + fileName);
                }
                FileOutputStream outputStream = new FileOutputStream(desFile);
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream, so a
                // 2500-byte asset takes three writes of 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                    outputStream.flush();
                }
                inputStream.close();
                outputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }else {
            Log.i("Assets", "get file from assets during sdcard is not exist " +
                    "please check again");
        }
        // A file may be returned empty when the asset is missing or creating or copying it failed,
        // since those errors are only printed.
        return desFile;
    }

}
