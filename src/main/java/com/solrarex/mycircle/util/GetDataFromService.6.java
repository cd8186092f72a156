package com.solrarex.mycircle.util;
import android.content.Context;
import com.solrarex.mycircle.entity.CategoriesBean;
import com.solrarex.mycircle.entity.CircleBean;
import com.solrarex.mycircle.entity.CommentBean;
import com.solrarex.mycircle.entity.CustomCircleBean;
import com.solrarex.mycircle.entity.FaceBean;
import com.solrarex.mycircle.entity.SubjectBean;
import com.solrarex.mycircle.entity.SystemFieldsBean;
import com.solrarex.mycircle.entity.UserBean;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetDataFromService {
    private Context context;

    public String upload_avatar(File file, String type, String regCode, String mobile, String session_id)
    {
        String result="";
        String url="http://a.circle-service.example/mobile/pub/picture?";
        try {

            UpLoadMultiPartEntity mulentity = new UpLoadMultiPartEntity(
                    new UpLoadMultiPartEntity.ProgressListener() {

                        @Override
                        public void transferred(long num) {
                        }
                    });
            mulentity.addPart("type", new StringBody(type));
            String filetype=ActivityUtil.getMIMEType(file);
            mulentity.addPart("picInput", new FileBody(file,filetype));
            mulentity.addPart("regCode", new StringBody(regCode));
            mulentity.addPart("mobile", new StringBody(mobile));
            mulentity.addPart("session_id", new StringBody(session_id));
            //请求
            HttpPost request = new HttpPost(url);
            request.setEntity(mulentity);
            HttpResponse httpResponse = new DefaultHttpClient().execute(request);
            if (httpResponse.getStatusLine().getStatusCode()== 200){
                result=EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                JSONObject jsonObject=new JSONObject(result);
                result=jsonObject.optString("msg");
                if(result.equals("ok")){
                    JSONObject object = jsonObject.getJSONObject("info");
                    if(type.equals("0")){
                        result=object.optString("name");
                    }
                    else {
                        result="ok";
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = "error";
        }

        return  result;
    }

    public String editAndUpdateAvatar(File file, String type, String uid) {
        String result ="";
        String url="http://a.circle-service.example/mobile/pub/picture?";
        UpLoadMultiPartEntity mulentity = new UpLoadMultiPartEntity(
                new UpLoadMultiPartEntity.ProgressListener() {

                    @Override
                    public void transferred(long num) {
                    }
                });
        try{
            mulentity.addPart("type", new StringBody(type));
            mulentity.addPart("uid", new StringBody(uid));

        }catch (UnsupportedEncodingException e){
            return "error";
        }

        String filetype= ActivityUtil.getMIMEType(file);
        mulentity.addPart("picInput", new FileBody(file,filetype));
        //请求
        HttpPost request = new HttpPost(url);
        request.setEntity(mulentity);
        try {
            HttpUtil httpUtil = new HttpUtil(context);
            String requestResult = httpUtil.queryStringForPost(request);

            JSONObject jsonObject = new JSONObject(requestResult);
            result = jsonObject.optString("msg");
            if(result.equals("ok")){
                JSONObject object = jsonObject.getJSONObject("info");
                if(type.equals("0")){
                    result = object.optString("name");
                }
                else {
                    result = "ok";
                }
            }
        }catch(Exception e){}
        return result;
    }
    public List<FaceBean> getPicFace(String lid,String sid,String uid,String pid){
        List<FaceBean> list=new ArrayList<FaceBean>();
        String url="http://a.circle-service.example/mobile/photo/attr?";
        url+="attr=face&lid="+lid+"&sid="+sid+"&uid="+uid+"&limit=1000"+"&pid="+pid;
        try {
            HttpUtil httpUtil=new HttpUtil(context);
            String result=httpUtil.queryStringForGet(url);
            JSONObject jsonObject=new JSONObject(result);
            jsonObject=jsonObject.getJSONObject("info");
            JSONArray faceArray=jsonObject.getJSONArray("face");
            for(int i=0;i<faceArray.length();i++){
                FaceBean face=new FaceBean();
                JSONObject faceObject=faceArray.getJSONObject(i);
                face.setFaceId(faceObject.optString("f_face_id"));
                JSONObject face_userObject=faceObject.getJSONObject("user");
                String face_avatar="";
                if(face_userObject.optJSONObject("avatar_image")!=null){
                    face_avatar=face_userObject.getJSONObject("avatar_image").optString("f_pic_url_50");
                }
                face.setAvatar(face_avatar);
                list.add(face);
            }
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    public List<CommentBean> getPicComm(String lid,String sid,String uid,String pid){
        List<CommentBean> list=new ArrayList<CommentBean>();
        String url="http://a.circle-service.example/mobile/photo/attr?";
        url+="attr=comment&lid="+lid+"&sid="+sid+"&uid="+uid+"&limit=10"+"&pid="+pid;
        try {
            HttpUtil httpUtil=new HttpUtil(context);
            String result=httpUtil.queryStringForGet(url);
            JSONObject jsonObject=new JSONObject(result);
            jsonObject=jsonObject.getJSONObject("info");
            int hasnextpage=jsonObject.optInt("hasnextpage");
            JSONArray commArray=jsonObject.getJSONArray("comment");
            for(int i=0;i<commArray.length();i++){
                CommentBean comm=new CommentBean();
                comm.setHasnextpage(hasnextpage);
                JSONObject commObject=commArray.getJSONObject(i);
                comm.setF_content(commObject.optString("f_content"));
                comm.setF_pub_time(commObject.optString("f_pub_time"));
                comm.setF_pub_user_name(commObject.getJSONObject("user").optString("f_user_name"));
                comm.setF_user_id(commObject.getJSONObject("user").optString("f_user_id"));
                comm.setF_company_name(commObject.getJSONObject("user").optString("f_company_name"));
                comm.setF_subject_id(commObject.optString("f_subject_id"));
                String avatar = "";
                String f_avatar_big = "";
                if(commObject.getJSONObject("user").optJSONObject("avatar_image")!=null){
                    avatar = commObject.getJSONObject("user").getJSONObject("avatar_image").optString("f_pic_url_50");
                    f_avatar_big = commObject.getJSONObject("user").getJSONObject("avatar_image").optString("f_pic_url_640");
                }
                if(commObject.optJSONObject("prev_user")!=null){
                    UserBean prev_user = new UserBean();
                    prev_user.setF_user_name(commObject.getJSONObject("prev_user").optString("f_user_name"));
                    comm.setPrev_user(prev_user);
                }
                comm.setF_avatar_big(f_avatar_big);
                comm.setF_avatar_url(avatar);
                comm.setF_comment_id(commObject.optString("f_comment_id"));
                list.add(comm);
            }
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }
    public List<SubjectBean> getActNow(String uid){
        List<SubjectBean> list=new ArrayList<>();
        String url="http://a.circle-service.example/mobile/activity/current?";
        url+="uid="+uid;
        try {
            HttpUtil httpUtil=new HttpUtil(context);
            String result=httpUtil.queryStringForGet(url);
            JSONObject jsonObject=new JSONObject(result);
            jsonObject=jsonObject.getJSONObject("info");
            JSONArray subArr=jsonObject.getJSONArray("subjects");
            for(int i=0;i<subArr.length();i++){
                SubjectBean subject=new SubjectBean();
                JSONObject subObj=subArr.getJSONObject(i);
                subject.setF_subject_id(subObj.optString("f_subject_id"));
                subject.setF_circle_id(subObj.optString("f_circle_id"));
                subject.setF_title(subObj.optString("f_title"));
                subject.setF_activity_time(subObj.optString("f_activity_time"));
                subject.setActive_enrolled(subObj.optInt("f_active_enrolled"));
                subject.setActive_checkin(subObj.optInt("f_active_checkin"));
                list.add(subject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /***
     * 圈子自定义字段
     */
    public HashMap<String, Object> getUserProfileAndCircleRequired(
            String uid, String cid) {
        HashMap<String,Object> map = new HashMap<String, Object>();
        String url = "http://a.circle-service.example/mobile/circle/userprofile?";
        url += "mod="+String.valueOf(2)+"&uid="+uid+"&cid="+cid;
        try {
            HttpUtil httpUtil = new HttpUtil(context);
            String result = httpUtil.queryStringForGet(url);
            JSONObject jsonObject = new JSONObject(result);
            jsonObject = jsonObject.getJSONObject("info");
            if(jsonObject.has("custom_fields")){
                JSONArray custom_fields = jsonObject.getJSONArray("custom_fields");
                List<CustomCircleBean> circleList = new ArrayList<CustomCircleBean>();
                for(int i=0; i<custom_fields.length();i++){
                    JSONObject customCircleBeanObj = custom_fields.getJSONObject(i);
                    CustomCircleBean customCircleBean = new CustomCircleBean();
                    if(customCircleBeanObj.has("category")){
                        customCircleBean.setCategory(customCircleBeanObj.optString("category"));
                    }
                    List<CategoriesBean> cblist = new ArrayList<CategoriesBean>();
                    JSONArray itemArr = customCircleBeanObj.getJSONArray("items");
                    for(int j=0;j<itemArr.length();j++){
                        JSONObject cbObj = itemArr.getJSONObject(j);
                        CategoriesBean cb = new CategoriesBean();
                        cb.setName(cbObj.optString("name"));
                        if(cbObj.has("value")){
                            cb.setValue(cbObj.optString("value"));
                        }
                        else {
                            cb.setValue(null);
                        }
                        if(cbObj.has("required")){
                            cb.setRequired(cbObj.optInt("required"));
                        }else{
                            cb.setRequired(0);
                        }

                        String type = cbObj.optString("type");
                        cb.setType(type);

                        if(type.equals("select:multi")){
                            JSONArray mayBeArray = cbObj.optJSONArray("value");
                            if(mayBeArray!=null){
                                String newValue = "";
                                cb.mul_values = new String[mayBeArray.length()];
                                for (int mm = 0; mm < mayBeArray.length();mm++){
                                    cb.mul_values[mm]=mayBeArray.optString(mm);
                                    newValue +=cb.mul_values[mm];
                                }
                                cb.setValue(newValue);
                            }
                        }

                        if(type.equals("select:multi")||type.equals("select:single")){
                            String[] select_options = null,select_values = null;

                            JSONArray array = cbObj.optJSONArray("select_options");
                            if(array==null){
                                String selectOptionAndValues =
                                        cbObj.getJSONObject("select_options").toString();
                                String [] splitNameAndValues =selectOptionAndValues.split(",");

                                select_options = new String[splitNameAndValues.length] ;
                                select_values = new String[splitNameAndValues.length] ;
                                for(int mm = 0; mm<splitNameAndValues.length;mm++){
                                    String oneRowData = splitNameAndValues[mm];
                                    oneRowData = oneRowData.replaceAll("\\{","");
                                    oneRowData= oneRowData.replaceAll("\\}","");
                                    oneRowData= oneRowData.replaceAll("\"","");
                                    String oneRowDataArray[]= oneRowData.split(":");
                                    select_options[mm] = oneRowDataArray[0];
                                    select_values[mm] = oneRowDataArray[1];
                                }
                            }else{
                                JSONArray optArr = cbObj.getJSONArray("select_options");
                                select_options = new String[optArr.length()] ;
                                for(int k=0;k<optArr.length();k++){
                                    select_options[k]=optArr.optString(k);
                                }
                            }
                            cb.select_options = select_options;
                            cb.select_values = select_values;
                        }
                        cblist.add(cb);
                    }
                    customCircleBean.setList(cblist);
                    circleList.add(customCircleBean);
                }
                map.put("custom_fields", circleList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /***
     * 用户资料
     */
    public HashMap<String,Object> getUserProfile(String uid) {
        HashMap<String,Object> map = new HashMap<String,Object>();
        String url = "http://a.circle-service.example/mobile/circle/getSelfProfile?";
        url += "mod=" + String.valueOf(1) + "&uid=" + uid;
        try {
            HttpUtil httpUtil = new HttpUtil(context);
            String result = httpUtil.queryStringForGet(url);
            JSONObject jsonObject = new JSONObject(result);
            jsonObject = jsonObject.getJSONObject("info");
            if (jsonObject.has("system_fields")) {
                JSONArray sysArr = jsonObject.getJSONArray("system_fields");
                List<SystemFieldsBean> syslist = new ArrayList<SystemFieldsBean>();
                for (int i = 0; i < sysArr.length(); i++) {
                    JSONObject sysObj = sysArr.getJSONObject(i);
                    SystemFieldsBean sysfb = new SystemFieldsBean();
                    if(sysObj.has("category")){
                        sysfb.setCategory(sysObj.optString("category"));
                    }
                    JSONArray itemArr = sysObj.getJSONArray("items");
                    List<CategoriesBean> cblist = new ArrayList<CategoriesBean>();
                    for (int j = 0; j < itemArr.length(); j++) {
                        JSONObject cbObj = itemArr.getJSONObject(j);
                        CategoriesBean cb = new CategoriesBean();
                        cb.setName(cbObj.optString("name"));
                        if(cbObj.has("value")){
                            cb.setValue(cbObj.optString("value"));
                        }
                        else {
                            cb.setValue(null);
                        }
                        if(cbObj.has("required")){
                            cb.setRequired(cbObj.optInt("required"));
                        }else{
                            cb.setRequired(0);
                        }

                        String type = cbObj.optString("type");
                        cb.setType(type);
                        if(cbObj.has("verified")){
                            cb.setVerified(cbObj.optInt("verified"));
                        }
                        if(type.equals("select:multi")){
                            JSONArray mayBeArray = cbObj.optJSONArray("value");
                            if(mayBeArray!=null){
                                String newValue = "";
                                cb.mul_values = new String[mayBeArray.length()];
                                for (int mm = 0; mm < mayBeArray.length();mm++){
                                    cb.mul_values[mm]=mayBeArray.optString(mm);
                                    newValue +=cb.mul_values[mm];
                                }
                                cb.setValue(newValue);
                            }
                        }

                        if (type.equals("select:multi") || type.equals("select:single")) {
                            String[] select_options = null, select_values = null;
                            if(cbObj.optJSONArray("select_options")==null &&
                                    cbObj.optString("name").equals("性别")){
                                select_options = new String[2] ;
                                select_values = new String[2] ;
                                select_options[0] ="男";
                                select_options[1] ="女";
                                select_values[0]="0";
                                select_values[1]="1";
                            }else if(cbObj.optString("name").equals("星座")){
                                select_options = new String[13] ;
                                select_options[0] ="保密";
                                select_options[1] ="白羊座";
                                select_options[2] ="金牛座";
                                select_options[3] ="双子座";
                                select_options[4] ="巨蟹座";
                                select_options[5] ="狮子座";
                                select_options[6] ="处女座";
                                select_options[7] ="天秤座";
                                select_options[8] ="天蝎座";
                                select_options[9] ="射手座";
                                select_options[10] ="摩羯座";
                                select_options[11] ="水瓶座";
                                select_options[12] ="双鱼座";

                                select_values = new String[13] ;
                                select_values[0] ="0";
                                select_values[1] ="1";
                                select_values[2] ="2";
                                select_values[3] ="3";
                                select_values[4] ="4";
                                select_values[5] ="5";
                                select_values[6] ="6";
                                select_values[7] ="7";
                                select_values[8] ="8";
                                select_values[9] ="9";
                                select_values[10] ="10";
                                select_values[11] ="11";
                                select_values[12] ="12";
                            }else if(cbObj.optJSONArray("select_options")==null ){
                                String selectOptionAndValues =
                                        cbObj.getJSONObject("select_options").toString();
                                String [] splitNameAndValues =selectOptionAndValues.split(",");

                                select_options = new String[splitNameAndValues.length] ;
                                select_values = new String[splitNameAndValues.length] ;
                                for(int mm = 0; mm<splitNameAndValues.length;mm++){
                                    String oneRowData = splitNameAndValues[mm];
                                    oneRowData = oneRowData.replaceAll("\\{","");
                                    oneRowData= oneRowData.replaceAll("\\}","");
                                    oneRowData= oneRowData.replaceAll("\"","");
                                    String oneRowDataArray[]= oneRowData.split(":");
                                    select_options[mm] = oneRowDataArray[0];
                                    select_values[mm] = oneRowDataArray[1];
                                }
                            }else {
                                JSONArray optArr = cbObj.getJSONArray("select_options");
                                select_options = new String[optArr.length()] ;
                                for(int k=0;k<optArr.length();k++){
                                    select_options[k]=optArr.optString(k);
                                }
                            }

                            cb.select_options = select_options;
                            cb.select_values = select_values;

                        }
                        cblist.add(cb);
                    }
                    sysfb.setList(cblist);
                    syslist.add(sysfb);
                }
                map.put("system_fields", syslist);
            }
            if (jsonObject.has("circles")) {
                JSONArray circles = jsonObject.getJSONArray("circles");
                List<CircleBean> circleList = new ArrayList<CircleBean>();
                for (int h = 0; h < circles.length(); h++) {
                    JSONObject circleObject = circles.getJSONObject(h);
                    CircleBean circleBean = new CircleBean();
                    if (circleObject.has("f_circle_id")) {
                        circleBean.setCircl_id(circleObject
                                .optString("f_circle_id"));
                    }
                    if (circleObject.has("f_circle_name")) {
                        circleBean.setCircle_name(circleObject
                                .optString("f_circle_name"));
                    }
                    circleList.add(circleBean);
                }
                map.put("circles", circleList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }
 //获取用户信息
    public UserBean getUserInfo(String uid){
        UserBean user=new UserBean();
        String url="http://a.circle-service.example/mobile/user/userinfo?";
        url+="uid="+uid;
        try {
            HttpUtil httpUtil=new HttpUtil(context);
            String result=httpUtil.queryStringForGet(url);
            JSONObject jsonObject=new JSONObject(result);
            JSONArray info=jsonObject.getJSONArray("info");
            JSONObject userObj=info.getJSONObject(0);
            user.setF_user_id(userObj.optString("f_user_id"));
            user.setF_user_name(userObj.optString("f_user_name"));
            user.setF_company_name(userObj.optString("f_company_name"));
            user.setF_post(userObj.optString("f_post"));
            user.setF_enable_change_password(userObj.optInt("f_enable_change_password"));
            String avatar=userObj.getJSONObject("avatar_image").optString("f_pic_url_50");
            String avatar_big = userObj.getJSONObject("avatar_image").optString("f_pic_url_640");
            user.setF_avatar_big(avatar_big);
            user.setF_avatar_url(avatar);
        } catch (Exception e) {
            e.printStackTrace();
            user=null;
        }
        return user;
    }

    // 删除评论接口
    public String delComm(String commid,String uid){
        String result;
        String url="http://a.circle-service.example/mobile/pub/deletecomment?";
        url+="comment_id="+commid+"&uid="+uid;
        try {
            HttpUtil httpUtil = new HttpUtil(context);
            result = httpUtil.queryStringForGet(url);
            JSONObject jsonObject = new JSONObject(result);
            result=jsonObject.optString("msg");
        } catch (Exception e) {
            result="error";
        }
        return result;
    }

    //删除动态
    public String delSubject(String sid,String uid, int sms, int type) {
        String result;
        String url="http://a.circle-service.example/mobile/pub/deletesubject?";
        url+="sid="+sid+"&uid="+uid;
        if(type==23)
        {
            url+="&sms="+sms+"&type="+type;
        }
        try {
            HttpUtil httpUtil=new HttpUtil(context);
            result=httpUtil.queryStringForGet(url);
            JSONObject jsonObject=new JSONObject(result);
            result=jsonObject.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
            result="error";
        }
        return result;
    }
 //收藏动态
    public String collectSub(String sid,String uid){
        String result;
        String url="http://a.circle-service.example/mobile/favor/set?";
        url+="uid="+uid+"&sid="+sid;
        try {
            HttpUtil httpUtil=new HttpUtil(context);
            result=httpUtil.queryStringForGet(url);
            JSONObject jsonObject=new JSONObject(result);
            result=jsonObject.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
            result="error";
        }
        return result;
    }
    /**
     * 取消收藏
     */
    public String cancleCollect(String sid,String uid){
        String result;
        String url="http://a.circle-service.example/mobile/favor/cancel?";
        url+="uid="+uid+"&sid="+sid;
        try {
            HttpUtil httpUtil=new HttpUtil(context);
            result=httpUtil.queryStringForGet(url);
            JSONObject jsonObject=new JSONObject(result);
            result=jsonObject.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
            result="error";
        }
        return result;
    }
    //踢出/删除 圈子成员
    public String removeMenber(String uid, String cid, String target_uid) {
        String result;
        String url="http://a.circle-service.example/mobile/circle/remmember?";
        url+="uid="+uid+"&cid="+cid+"&target_uid="+target_uid;
        try {
            HttpUtil httpUtil=new HttpUtil(context);
            result=httpUtil.queryStringForGet(url);
            JSONObject jsonObject=new JSONObject(result);
            result=jsonObject.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
            result="error";
        }
        return result;
    }
}
