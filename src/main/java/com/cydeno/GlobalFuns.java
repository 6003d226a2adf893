/*
 * Static helpers for the player: a JNI bridge to a native library loaded when the class
 * initializes, board detection from /system/build.prop, file checks, root shell and logcat
 * helpers, a broadcast-based watchdog feed, and a request to become device administrator. The
 * static block swallows a load failure, so the class still initializes and the Java-only helpers
 * keep working. Calling any native method then throws UnsatisfiedLinkError. getSysVer caches its
 * first answer in a static field for the life of the process.
 */
package com.cydeno;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qualatra.android.player.music2.receiver.AdminReceiver;

import eu.chainfire.libsuperuser.Shell;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.FileUtils;

public class GlobalFuns {
    /**
     * Null until getSysVer first runs; after that it holds a board label, "NOT RECOGNIZED" or "NOT
     * FOUND", and is never reset.
     */
    private static String SYSTEM_VERSION = null;
    static {
        try {
            System.loadLibrary("syJni");
        } catch (Throwable t) {

        }
    }

    /**
     * Markers are tested in the fixed order shown and the first hit wins, so a build.prop
     * containing both rk3188 and rk30sdk yields "RK3188". A read failure caches "NOT FOUND" and a
     * readable file with no marker caches "NOT RECOGNIZED"; neither is retried on later calls.
     */
    public static String getSysVer(){
        if(SYSTEM_VERSION == null){
            try{
                File file = new File("/system/build.prop");
                String content = FileUtils.readFileToString(file);
                if(content.contains("sugar_ref001")){
                    SYSTEM_VERSION = "A20";
                    return SYSTEM_VERSION;
                }else if(content.contains("apollo_mele")) {
                    SYSTEM_VERSION = "A10";
                    return SYSTEM_VERSION;
                }else if(content.contains("sabresd_6dq")) {
                    SYSTEM_VERSION = "IMX6";
                    return SYSTEM_VERSION;
                }else if(content.contains("rk3188")){
                    SYSTEM_VERSION = "RK3188";
                    return SYSTEM_VERSION;
                }else if(content.contains("rk3288")){
                    SYSTEM_VERSION = "RK3288";
                    return SYSTEM_VERSION;
                }else if(content.contains("rk30sdk")){
                    SYSTEM_VERSION = "RK218";
                    return SYSTEM_VERSION;
                }else if(content.contains("octopus-perf")){
                    SYSTEM_VERSION = "OCTOPUS";
                    return SYSTEM_VERSION;
                }else {
                    SYSTEM_VERSION = "NOT RECOGNIZED";
                    return SYSTEM_VERSION;
                }
            }catch (Throwable t){
                SYSTEM_VERSION = "NOT FOUND";
                return SYSTEM_VERSION;
            }
        }else {
            return SYSTEM_VERSION;
        }
    }

    public static native void runCmdStr(String Cmd);

    public static native int runCmdPipe(String cmd,String filebuf,String filetrack);

    public static native void execv(String dev,String proto);

    public static native String getVer();

    public static native String getMac();

    public static native int FeedA20Wtd(int t);

    public static native int FeedImxWTD(int t);

    /**
     * Unlike the native A20 and IMX feeds, this one sends a broadcast whose val extra carries the
     * given milliseconds; with a null context it does nothing.
     */
    public static void FeedRt218WTD(Context cont,int ms){
        if(cont!=null){
            Intent intent = new Intent(
                    "android.56iq.intent.action.watchdog");
            intent.putExtra("val",ms);
            cont.sendBroadcast(intent);
        }
    }

    public static native void staReport(String staName);

    public static native int initRtmp(String address);

    public static native int sendRtmpStream(byte[] buf,int len,int timestamp,long curtime);

    public static native int uinitRtmp();

    public static native int getRtmpStatus();

    public static native void uploadRtmpBrk();

    public static native int getUploadRtmpSta();

    public static native int uploadRtmpStream(String path,String desname,int len);

    public static native void sndCameraStatus(int sta);

    public static native int closeLift();

    public static void liftCommandStr(String cmd){

    }

    public static void liftCommandInt(int cmd){

    }

    public static native void changeConfigFile();

    public static native void clearLogFile(String filepath);

    public static native String getIp();



    public static native String getGateway(String ifname);

    public static native String getNetmask(String ifname);

    public static native int LcdWifi3GPower(int cmd, int status);

    public static native String parseUrl(String url);

    public static native int writeLedStr(String path, String value);

    public static native void setLiftpara(String cmd, String act1,int timeout , String act2);

    public static native String getNetMode();



    public static native int readLift();

    public static native String getOkamFile(String filelocation, int filesize);



    public static native void system(String cmd);

    public static native void exit();

    public static native int getDiskSize(String diskname);

    public static native String getDiskInfo(String diskname);

    public static native int sendvideospspps(byte[] sps, int spslen, byte[] pps,int ppslen);

    public static boolean checkFile( String fileName){
        File file = new File(fileName);
        if ( file.exists() ){
            return true;
        }
        else
            return false;
    }

    /**
     * Returns 0 both for a missing file and for an empty one, and sameFile relies on that.
     */
    public static long getFileLen( String fileName){
        File file = new File(fileName);
        if ( !file.exists() ){
            return 0;
        }
        else
            return file.length();
    }

    /**
     * Compares lengths only, never contents: two files of 1024 bytes count as the same. A missing
     * or empty file on either side gives false, even when both sides are empty.
     */
    public static boolean sameFile( String fileNameS1, String fileNameS2){
        boolean ret = false;
        Log.i(GlobalFuns.class.getSimpleName(), "File1: " + fileNameS1  + ", File 2: " + fileNameS2);
        Long s1 =getFileLen(fileNameS1);
        Long s2 = getFileLen(fileNameS2);
        Log.i(GlobalFuns.class.getSimpleName(), "File 1 size: " + s1 + ", File 2 size: " + s2);
        if ( s1==0 ||  s2 == 0 )
            return ret;
        else
            return s1.equals(s2);
    }

    /**
     * Starts a root shell and sends it logcat -t 50 to fetch the last 50 log lines. It counts the
     * lines that contain text and returns true only when more than 10 do, so 11 matching lines
     * gives true and 10 gives false. An IOException while starting the shell or reading gives
     * false.
     */
    public static Boolean logContains(String text){
        Process logcat;
        final StringBuilder log = new StringBuilder();
        try {
            logcat = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(logcat.getOutputStream());
            os.writeBytes("logcat -t 50");
            os.flush();
            os.close();
            BufferedReader br = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
            try {
                int count = 0;
                String line = "";
                while ((line = br.readLine()) != null) {
                    log.append(line);
                    if(line.contains(text))
                        count++;
                }
                return count > 10;
            } finally {
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same procedure as logContains with the fixed text "<is the CPU pegged?>", so the same rule
     * of more than 10 matching lines among the last 50 applies.
     */
    public static Boolean getA10exLog(){
        Process logcat;
        final StringBuilder log = new StringBuilder();
        try {
            logcat = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(logcat.getOutputStream());
            os.writeBytes("logcat -t 50");
            os.flush();
            os.close();
            BufferedReader br = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
            try {
                int count = 0;
                String line = "";
                while ((line = br.readLine()) != null) {
                    log.append(line);
                    if(line.contains("<is the CPU pegged?>"))
                        count++;
                }
                return count > 10;
            } finally {
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs the command through libsuperuser's root shell and blocks until it ends; runCmd below
     * does exactly the same.
     */
    public static void execShell(String cmd){
        Shell.SU.run(cmd);
    }

    public static void runCmd(String envcmd){
        Shell.SU.run(envcmd);
    }

    /**
     * exitValue throws IllegalThreadStateException while the process is still running, so that
     * exception means alive and a normal return means it has exited.
     */
    public static boolean isAlive( Process p ) {
        try
        {
            p.exitValue();
            return false;
        } catch(IllegalThreadStateException e) {
            return true;
        }
    }

    public static native void sync();

    /**
     * Opens the system screen that asks the user to make AdminReceiver a device administrator; the
     * user's answer is not returned to this method.
     */
    public static void actAdmin(Context context){
        Log.i(GlobalFuns.class.getSimpleName(), "ACTIVANDO ADMIN!!!");
        ComponentName deviceAdmin = new ComponentName (context, AdminReceiver.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
        context.startActivity(intent);
    }
}//End of Class GlobalFuns
