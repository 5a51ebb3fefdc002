/*
 * Static helpers around uploads: they build task ids and Upload records, copy remote paths from a
 * finished upload back onto the Resource items of a circle or recipe post, and delete the local
 * image files behind those resources. The attach methods look up each resource's local original
 * and thumbnail paths in the upload's sucMap, which maps stored local paths to remote paths, and
 * copy each hit into the matching remote field.
 */
package com.lanmerex.wosbblibrary.app.upload;

import android.content.Context;
import android.text.TextUtils;

import com.lanmerex.wosbblibrary.app.beans.ReleaseCircle;
import com.lanmerex.wosbblibrary.app.beans.ReleaseRecipe;
import com.lanmerex.wosbblibrary.app.beans.Resource;
import com.lanmerex.wosbblibrary.app.beans.Upload;
import com.lanmerex.wosbblibrary.utils.StorageManager;

import java.util.List;

public class UploadHelper {

    /**
     * Task 3, work 7 and create 1000 give "3_7_1000".
     */
    public static String buildTaskId(int task,int work,long create){
        StringBuffer taskId = new StringBuffer();
        taskId.append(task).append("_").append(work).append("_").append(create);
        return taskId.toString();
    }

    /**
     * 创建上传任务
     */
    public static Upload createUploadWithTime(String taskId,long create,int task,int work,String remotePath,List<String> locals){

        // Takes the id and time as given, unlike createUpload, which builds both from the current
        // time.
        Upload upload = new Upload();
        upload.setTask(task);
        upload.setWork(work);
        upload.setCreateTime(create);
        upload.setTaskId(taskId);
        upload.setDatas(locals);
        upload.setRemotePath(remotePath);
        // Every new record starts with status 0.
        upload.setStatus(0);

        return upload;
    }
    public static Upload createUpload(int task,int work,String remotePath,List<String> locals){

        Upload upload = new Upload();
        upload.setTask(task);
        upload.setWork(work);
        // One timestamp feeds both createTime and the id, so the two always agree.
        long create = System.currentTimeMillis();
        upload.setCreateTime(create);
        upload.setTaskId(buildTaskId(task,work,create));
        upload.setDatas(locals);
        upload.setRemotePath(remotePath);
        upload.setStatus(0);

        return upload;
    }

    public static void attachCircleUploads(final Upload upload,final ReleaseCircle cir){

        // A null or empty post, resource list or success map leaves everything unchanged.
        if(null == upload || cir == null || cir.getResource() == null || cir.getResource().isEmpty()
                || upload.getSucMap() == null || upload.getSucMap().isEmpty()){
            return;
        }
        List<Resource> localRes = cir.getResource();
        for(Resource res : localRes){
            String localOriginal = res.getLocalPath();
            String localThumb = res.getLocalThumb();

            //原图
            if(localOriginal != null && upload.getSucMap().containsKey(localOriginal)){
                String value = upload.getSucMap().get(localOriginal);
                res.setOriginal(value);
            }

            //缩略图
            if(localThumb != null && upload.getSucMap().containsKey(localThumb)){
                String value = upload.getSucMap().get(localThumb);
                res.setThumbnailPic(value);
            }
        }

    }

    /**
     * Same matching as attachCircleUploads, applied to a recipe's resources.
     */
    public static void attachRecipeUploads(Upload upload, ReleaseRecipe rec) {
        if(null == upload || rec == null || rec.getResource() == null || rec.getResource().isEmpty()
                || upload.getSucMap() == null || upload.getSucMap().isEmpty()){
            return;
        }
        List<Resource> localRes = rec.getResource();
        for(Resource res : localRes){
            String localOriginal = res.getLocalPath();
            String localThumb = res.getLocalThumb();

            //原图
            if(localOriginal != null && upload.getSucMap().containsKey(localOriginal)){
                String value = upload.getSucMap().get(localOriginal);
                res.setOriginal(value);
            }

            //缩略图
            if(localThumb != null && upload.getSucMap().containsKey(localThumb)){
                String value = upload.getSucMap().get(localThumb);
                res.setThumbnailPic(value);
            }
        }
    }


    /**
     * 删除圈子的图片
     */
    public static void deleteCircleResources(ReleaseCircle cir, Context context){
        // A null post or an empty resource list deletes nothing.
        if(cir == null) return;
        List<Resource> rss = cir.getResource();
        if(rss == null || rss.isEmpty()) return;
        for(Resource rs : rss){
            // A local file is deleted only once its remote field is set, so after
            // attachCircleUploads a resource whose thumbnail failed keeps its local thumbnail.
            if(!TextUtils.isEmpty(rs.getOriginal())){
                //delete local
                StorageManager.getInstance(context).deleteFile(rs.getLocalPath());
            }
            if(!TextUtils.isEmpty(rs.getThumbnailPic())){
                //delete local
                StorageManager.getInstance(context).deleteFile(rs.getLocalThumb());
            }
        }
    }

    /**
     * 删除食谱的图片
     */
    public static void deleteRecipeResources(ReleaseRecipe recipe, Context context){
        if(recipe == null) return;
        List<Resource> rss = recipe.getResource();
        if(rss == null || rss.isEmpty()) return;
        for(Resource rs : rss){
            // Same rule as deleteCircleResources: only files that already have a remote value are
            // removed locally.
            if(!TextUtils.isEmpty(rs.getOriginal())){
                //delete local
                StorageManager.getInstance(context).deleteFile(rs.getLocalPath());
            }
            if(!TextUtils.isEmpty(rs.getThumbnailPic())){
                //delete local
                StorageManager.getInstance(context).deleteFile(rs.getLocalThumb());
            }
        }
    }

    /**
     * 删除资源
     */
    public static void deleteResources(List<Resource> rss, Context context){
        if(rss == null || rss.isEmpty()) return;
        for(Resource rs : rss){
            // Skips entries whose local path is empty or exactly "+".
            if(!TextUtils.isEmpty(rs.getLocalPath()) && !rs.getLocalPath().equals("+")){
                deleteResource(rs,context);
            }
        }
    }

    /**
     * Deletes both the original and the thumbnail without checking the remote fields, and rs must
     * not be null.
     */
    public static void deleteResource(Resource rs, Context context){
        //删除原图
        StorageManager.getInstance(context).deleteFile(rs.getLocalPath());
        //删除缩略图
        StorageManager.getInstance(context).deleteFile(rs.getLocalThumb());
    }

}
