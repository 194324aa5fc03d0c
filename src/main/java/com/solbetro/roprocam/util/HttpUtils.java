/*
 * Builds the camera's HTTP command URLs once, from a base address read from the camera.url system
 * property. It also provides static helpers that send GET, POST and DELETE requests and fetch
 * streams or bitmaps. The request helpers share no state: each opens its own connection or client,
 * and most report failure by returning an empty string or null instead of throwing. Command
 * strings that end in an empty par= or str= value need the setting appended before they are sent.
 * main sends one status request through submitGetData and prints the reply.
 */
package com.solbetro.roprocam.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    /**
     * Sends GetRecordStatus with the default 3-second limits and prints the body, which is empty
     * if the camera did not answer with 200.
     */
    public static void main(String[] args){

        String res = submitGetData(GetRecordStatus);
        System.out.println("-------------------connected--------:"+res);
    }

    /**
     * Read once at class load, and every command URL below is concatenated from it during static
     * initialization, so assigning a new HTTP_URL later leaves them unchanged. It must stay above
     * them because static fields initialize in text order; below them it would still be null and
     * they would begin with "null". Its default ends in a slash, which the URLs that append a file
     * name directly rely on.
     */
    public static  String HTTP_URL = System.getProperty("camera.url", "http://192.168.1.254/");//摄像头Url地址
    /**
     * Fixed, and not derived from HTTP_URL, so overriding camera.url does not change it.
     */
    public static String RTSP_URL = "rtsp://192.168.1.254/xxxx.mov";
    /**
     * Unused: each request opens its own local URL, since requests run on several threads at once.
     */
    private static URL url;

    private static String Tag = "HttpUtils";

    public static String Captrue = HTTP_URL + "?custom=1&cmd=1001";
    public static String RecordStart = HTTP_URL + "?custom=1&cmd=2001&par=1";
    public static String RecordStop = HTTP_URL + "?custom=1&cmd=2001&par=0";

    /**
     * Here par=0 enables audio and par=1 disables it, the reverse of RecordStart and RecordStop;
     * setYinpingON and setYinpingOFF below hold these same two URLs.
     */
    public static String AudioStart = HTTP_URL + "?custom=1&cmd=2007&par=0";
    public static String AudioStop = HTTP_URL + "?custom=1&cmd=2007&par=1";

    /**
     * Same URL as getRecordTime; GetAudioStatus, GetCurrentStatus and getStatus likewise all send
     * cmd=3014.
     */
    public static String GetRecordStatus = HTTP_URL + "?custom=1&cmd=2016";
    public static String GetAudioStatus = HTTP_URL + "?custom=1&cmd=3014";

    public static String ChangeModeCaptrue = HTTP_URL + "?custom=1&cmd=3001&par=0";
    public static String ChangeModeRecord = HTTP_URL + "?custom=1&cmd=3001&par=1";
    public static String ChangeModeBackPlay = HTTP_URL + "?custom=1&cmd=3001&par=2";

    public static String PreviewStart = HTTP_URL + "?custom=1&cmd=2015&par=1";
    public static String PreviewStop = HTTP_URL + "?custom=1&cmd=2015&par=0";

    public static String FileList = HTTP_URL + "?custom=1&cmd=3015";
    /**
     * Unlike its neighbours this holds only the query part, with no HTTP_URL in front, so a base
     * address and path must be put before it.
     */
    public static String GetThumbnail = "?custom=1&cmd=4001";

    public static String GetVersion  = HTTP_URL + "?custom=1&cmd=3012";

    public static String GetCurrentStatus  = HTTP_URL + "?custom=1&cmd=3014";

    /**
     * Setting commands like this one end with par= and no value; the option number has to be
     * appended before the URL is sent.
     */
    public static String SetRecordSize  = HTTP_URL + "?custom=1&cmd=2002&par=";
    public static String SetCaptureSize  = HTTP_URL + "?custom=1&cmd=1002&par=";
    public static String SetCyclicRecord  = HTTP_URL + "?custom=1&cmd=2003&par=";
    public static String SetLanguage  = HTTP_URL + "?custom=1&cmd=3008&par=";

    public static String SetGSensor  = HTTP_URL + "?custom=1&cmd=2011&par=";
    public static String Format  = HTTP_URL + "?custom=1&cmd=3010&par=1";  //&par=1
    /**
     * Date and time are passed as text through str=, and SynchronizeDate and SynchronizeTime below
     * are identical strings.
     */
    public static String SetDate  = HTTP_URL + "?custom=1&cmd=3005&str=";

    public static String SetTime  = HTTP_URL + "?custom=1&cmd=3006&str=";


    public static String getSDFiles = HTTP_URL + "?custom=1&cmd=3015";
    public static String getVideoFilesImage = HTTP_URL + "FileNameXXX"+"?custom=1&cmd=4001";
    public static String getImageFilesImage = HTTP_URL + "FileNameXXX"+"?custom=1&cmd=4001";
    public static String deleteOneFile = HTTP_URL + "?custom=1&cmd=4003&str=FileNameXXX";
    public static String downLoadImageFile = HTTP_URL + "FileNameXXX";
    public static String downLoadVideoFile = HTTP_URL + "FileNameXXX";
    public static String downLoadLockVideoFile = HTTP_URL + "FileNameXXX";
    public static String getRecordTime = HTTP_URL + "?custom=1&cmd=2016";
    public static String getBatteryLevel = HTTP_URL + "?custom=1&cmd=3019";
    public static String SetSSID = HTTP_URL + "?custom=1&cmd=3003&str=";
    public static String SetPassword = HTTP_URL + "?custom=1&cmd=3004&str=";
    public static String ReconnectWIFI = HTTP_URL + "?custom=1&cmd=3018";
    public static String getStatus = HTTP_URL + "?custom=1&cmd=3014";
    public static String setMotionDetectionON = HTTP_URL + "?custom=1&cmd=2006&par=1";//开启动态监测功能
    public static String setMotionDetectionOFF = HTTP_URL + "?custom=1&cmd=2006&par=0";//关闭动态监测功能

    public static String setYinpingON = HTTP_URL + "?custom=1&cmd=2007&par=0";//开启音频功能
    public static String setYinpingOFF = HTTP_URL + "?custom=1&cmd=2007&par=1";//关闭音频功能

    public static String setShuiYingON = HTTP_URL + "?custom=1&cmd=2008&par=1";//开启水印功能
    public static String setShuiYingOFF = HTTP_URL + "?custom=1&cmd=2008&par=0";//关闭水印功能


    public static String SetReset = HTTP_URL + "?custom=1&cmd=3011";

    /**
     * These are the same URLs as PreviewStop and PreviewStart.
     */
    public static  String ShutUpScreen = HTTP_URL + "?custom=1&cmd=2015&par=0";//关屏
    public static  String StartUpScreen = HTTP_URL + "?custom=1&cmd=2015&par=1";//开屏

    public static  String HiddenSSIDON = HTTP_URL + "?custom=1&cmd=3034&par=1";
    public static  String HiddenSSIDOFF = HTTP_URL + "?custom=1&cmd=3034&par=0";
    //获取相机当前版本
    public static String getCurrVersion = HTTP_URL + "?custom=1&cmd=3012";
    //设置电视输出制式
    public static String setTVType = HTTP_URL + "?custom=1&cmd=3009&par=" ;

    //设置频率
    public static String setFrequency = HTTP_URL + "?custom=1&cmd=3037&par=" ;
    //设置停车监控
    public static String setStopCar = HTTP_URL + "?custom=1&cmd=3038&par=" ;
    //设置重力感应灵敏度
    public static String setGesener = HTTP_URL + "?custom=1&cmd=2011&par=" ;

    //获取隐身设备
    public static String GetDeviceInvilible = HTTP_URL + "?custom=1&cmd=3039" ;

    public static String setExposure = HTTP_URL + "?custom=1&cmd=2005&par=" ;

    public static String setWDRON = HTTP_URL + "?custom=1&cmd=2004&par=1" ;
    public static String setWDROFF = HTTP_URL + "?custom=1&cmd=2004&par=0" ;

    //剩余容量
    public static String getFreeCapacity =  HTTP_URL + "?custom=1&cmd=3017" ;
    //总容量
    public static String getTotalCapacity =  HTTP_URL + "?custom=1&cmd=3028" ;

    public static String SynchronizeDate = HTTP_URL + "?custom=1&cmd=3005&str=";

    public static String SynchronizeTime = HTTP_URL + "?custom=1&cmd=3006&str=";

    public static String clyceRecodTime = HTTP_URL + "?custom=1&cmd=2023";
    public static String getVideoSize = HTTP_URL + "?custom=1&cmd=2021";
    public static String getImageSize = HTTP_URL + "?custom=1&cmd=1006";
    public static String HeartStack = HTTP_URL + "?custom=1&cmd=3036&par=0";

    public static String  oneKeyFile =  HTTP_URL + "?custom=1&cmd=3041" ;
    //camara文件传输连接，下载文件到客户端
    public static String fileConnectDownload = HTTP_URL + "?custom=1&cmd=8002";
    //是否正在录制视频
    public static String isOnRecord = HTTP_URL + "?custom=1&cmd=2024";
    //是否有外接卡
    public static String isExtsSDCard = HTTP_URL + "?custom=1&cmd=3024";
    //双录命令
    public static String doubleRecord = HTTP_URL + "?custom=1&cmd=3028";

    //向camera发送拍照命令
    public static String capture_Picture = HTTP_URL + "?custom=1&cmd=2017&par=1";
    //向camera发送执行升级命令
    public static String FWUPDATE = HTTP_URL + "?custom=1&cmd=3013";

    public static String SET_HUNTING_MODE = HTTP_URL + "?custom=1&cmd=8500&par=";
    public static String SET_VIDEO_LENGTH = HTTP_URL + "?custom=1&cmd=8501&par=";
    public static String SET_PHOTO_INTERVAL = HTTP_URL + "?custom=1&cmd=8502&par=";
    public static String SET_PHOTO_TIMELAPSE = HTTP_URL + "?custom=1&cmd=8503&par=";
    public static String SET_CONTINUE_SHOT = HTTP_URL + "?custom=1&cmd=8504&par=";
    public static String SET_ISO = HTTP_URL + "?custom=1&cmd=8505&par=";
    public static String SET_PIR_SENSITIVITY = HTTP_URL + "?custom=1&cmd=8506&par=";

    /**
     * Unlike TS_GETNEWESTVERSION, these two push-server URLs are fixed and ignore the update.url
     * property.
     */
    public static String TS_APPREGISTER = "http://203.0.113.10:8080/DgsServer/push/api/appUserRegister";
    public static String TS_APPUPDATE ="http://203.0.113.10:8080/DgsServer/push/api/appUserUpdate";
    /**
     * An update.url value must end in a slash, because the path is appended without one.
     */
    public static String TS_GETNEWESTVERSION = System.getProperty("update.url", "http://203.0.113.10:8080/") + "DgsServer/push/api/getNewestVersion";




    /**
     * post模拟表单提交功能
     * @param urlStr
     * @param params
     * @param charset
     */

    public static String submitPostData(String urlStr,Map<String,String> params,String charset){
        // The form body is turned into bytes with the platform default charset, not with charset.
        // Percent-encoded values are ASCII either way, but keys are not encoded, so non-ASCII keys
        // depend on the platform default.
        byte[] data = getRequestData(params,charset).toString().getBytes();

        try {
            URL url = new URL(urlStr);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Only connecting is bounded, at 5 seconds; no read timeout is set, so a reply that
            // never arrives blocks this call.
            con.setConnectTimeout(5*1000);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Charset",charset);
            con.setUseCaches(false);
            con.setRequestProperty("Connection","Keep-Alive");//维持长连接
            con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            // The body must be written and closed before getResponseCode, which completes the
            // request and reads the status.
            OutputStream outputStream = con.getOutputStream();
            outputStream.write(data);
            outputStream.close();
            int response = con.getResponseCode();
            System.out.println(response+"..");
            // Any status other than 200, and any exception, falls through to the empty-string
            // return, and an error reply's body is not read.
            if(response==HttpURLConnection.HTTP_OK){
                return dealResponseResult(con.getInputStream());
            }
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Joins entries as key=value pairs separated by &, in the map's iteration order, URL-encoding
     * values but not keys; for example {a="x y", b="1"} gives a=x+y&b=1.
     */
    public static StringBuffer getRequestData(Map<String, String> params,String encode) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            // Drops the trailing &. With an empty map the length is 0, so deleteCharAt(-1) throws
            // and the catch returns the empty buffer. A null value or an unknown encoding also
            // lands in the catch, returning the pairs appended so far with their trailing &.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    /**
     * Returns the open response body for a 200 reply, or null for any other status or error. The
     * connection is not disconnected, and the caller must close the returned stream.
     */
    public static InputStream getInptStream(String path){
        InputStream result = null;
        try {
            URL url = new URL(path);
            Log.i("DownLoadFile", "URL_PATH:" + path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.getContentLength();
            int response = con.getResponseCode();
            System.out.println(response + "..");
            if(response==HttpURLConnection.HTTP_OK){
                result = con.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Behaves like getInptStream, but logs the status through Log instead of System.out.
     */
    public static InputStream getInptStreamFW(String path,Integer lenth){
        InputStream result = null;
        try {
            URL url = new URL(path);
            Log.i("DownLoadFile", "URL_PATH:" + path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.getContentLength();
            int response = con.getResponseCode();
            Log.i("DownLoadFile", "response:" + response);
            if(response==HttpURLConnection.HTTP_OK){
                result = con.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 提交Get请求
     * @param urlStr
     */

    public static String submitGetData(String urlStr){

        // Stays empty unless a 200 reply is read, so callers get "" for a timeout, a refused
        // connection, an error status or a malformed URL alike.
        String result = "";
        try {
            Log.i("HTTPUtils","submitGetData URL:"+urlStr);
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection() ;

            conn.setRequestMethod("GET");
            // This is string equality, not identity: only a URL exactly equal to Captrue gets
            // 10-second limits, and one with anything appended gets 3 seconds.
            if(urlStr.equals(Captrue)){
                 conn.setConnectTimeout(10000);
                 conn.setReadTimeout(10000);
            }else{
                 conn.setConnectTimeout(3000);
                 conn.setReadTimeout(3000);
            }

            // getResponseCode performs the request; a timeout throws here and ends in the catch
            // with result still empty.
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                result = StreamUtils.streamToString(conn.getInputStream());
                Log.i("HTTPUtils","result:"+result);
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("HTTPUtils","result:'"+"'");
        return result;
    }

    /**
     * 提交Get请求
     * @param base_url
     */

    public static String submitGetDataTimeOut(String base_url){

        // A new DefaultHttpClient is created for each call and shut down in finally on every path,
        // so no connection outlives the request.
        String result = "";

        //获取HttpClient 对象
        HttpClient client = new DefaultHttpClient();

        HttpGet get = new HttpGet(base_url);

        // Only the 2000 ms connection timeout is set, on the request's own parameters; this code
        // puts no limit on reading the reply.
        get.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 2000);

        try{
            HttpResponse response = client.execute(get);
            // Non-200 replies return the empty string. Only ClientProtocolException and
            // IOException are caught, so other runtime exceptions reach the caller after finally
            // shuts the client down.
            if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                //resonse内容解析
                result = EntityUtils.toString(response.getEntity());
                return result;
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return result;
    }


    /**
     * 提交Delete请求
     * @param base_url
     * @param delMethod
     */

    public static String submitDelData(String base_url,String delMethod){

        String result = "";

        //获取HttpClient 对象
        DefaultHttpClient client = new DefaultHttpClient();

        // The two arguments are joined with no separator, for example "a/" and "b" give "a/b", so
        // any slash or query mark must be in one of them.
        HttpDelete delete = new HttpDelete(base_url+delMethod);

        // The 6000 ms connect timeout goes on the client's parameters, unlike
        // submitGetDataTimeOut, which sets it on the request.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 6000);

        try{

            HttpResponse response = client.execute(delete);
            if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                //resonse内容解析
                result = EntityUtils.toString(response.getEntity());
                return result;
            }else{
                System.out.println("连接失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return result;
    }



    /**
     * 处理返回值
     * @param inptStream
     */

    public static String dealResponseResult(InputStream inptStream) {
        // Copies the stream into memory in reads of up to 1024 bytes until read returns -1; a
        // 2500-byte body takes reads of 1024, 1024 and 452. After an IOException the bytes read so
        // far are still decoded and returned, so a cut-off reply yields a partial string. Decoding
        // uses the platform default charset, and the stream is left open.
        String resultData = null; //存储处理结果
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        try {
            int len = 0;
            while((len=inptStream.read(data))!=-1){
                baos.write(data,0,len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        resultData =new String(baos.toByteArray());
        return resultData;
    }

    /**
     * Returns null when the URL is malformed or the connection fails, and also when BitmapFactory
     * cannot decode the data. The status code is not checked, so an error status such as 404 makes
     * getInputStream throw and the method returns null.
     */
    public static Bitmap getbitmap(String imageUri) {
        Log.v(Tag, "getbitmap:" + imageUri);
        // 下载网络上的图片
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(imageUri);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();

            Log.v(Tag, "image download finished." + imageUri);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;

    }
}
