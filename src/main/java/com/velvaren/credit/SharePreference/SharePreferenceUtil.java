/*
 * Wraps one named SharedPreferences file, opened in private mode, with typed getter and setter
 * pairs, each tied to a fixed key. Every setter writes through the one editor created in the
 * constructor and then calls commit, which writes synchronously. Getters read straight from the
 * preferences and return a hard-coded default when the key is absent. put and get store any
 * Serializable object as a Base64 string of its Java serialization, built on putString and
 * getString. putMap and getMap wrap those two and swallow their exceptions. clear writes reset
 * values for a subset of keys, mostly identity, login and signing details.
 */
package com.velvaren.credit.SharePreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.velvaren.credit.common.CreditApplication;
import com.velvaren.credit.util.CipherUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

public class SharePreferenceUtil {
	/**
	 * Every getter reads from this one preferences file.
	 */
	private SharedPreferences sp;
	/**
	 * Fetched once and shared by every setter. Each setter commits immediately, so no edit stays
	 * pending between calls.
	 */
	private SharedPreferences.Editor editor;

	public SharePreferenceUtil(Context context, String fileInfo) {
        // A null context falls back to the application instance. Both paths open the same file for
        // a given fileInfo.
        if(context==null){
            sp = CreditApplication.getInstance().getSharedPreferences(fileInfo, Context.MODE_PRIVATE);
        }else{
            sp = context.getSharedPreferences(fileInfo, Context.MODE_PRIVATE);
        }
        editor = sp.edit();
    }


	/*退出状态*/
	public void setIsHasLogout(boolean isHasLogout) {
		editor.putBoolean("isHasLogout", isHasLogout);
		editor.commit();
	}

	public boolean getIsHasLogout() {
		return sp.getBoolean("isHasLogout", false);
	}

    /*设置启动图显示状态*/
	public void setHasAct(boolean hasAct) {
		editor.putBoolean("hasAct", hasAct);
		editor.commit();
	}

	public Boolean getHasAct() {
		return sp.getBoolean("hasAct", false);
	}

	/*启动图是否已更新*/
	public void setActUpdated(boolean ActUpdated) {
		editor.putBoolean("ActUpdated", ActUpdated);
		editor.commit();
	}

	public Boolean getActUpdated() {
		return sp.getBoolean("ActUpdated", false);
	}

	/*启动页图片地址*/
	public void setActImg(String actImg) {
		editor.putString("actImg", actImg);
		editor.commit();
	}

	public String getActImg() {
		return sp.getString("actImg", "");
	}

	public int getActType() {
		return sp.getInt("ActType", 0);
	}

	public void setActType(int ActType) {
		editor.putInt("ActType", ActType);
		editor.commit();
	}

	public void setActImgScale(double scale) {
		// The double is narrowed to float, so it is read back at float precision. When nothing is
		// stored the getter returns 1.
		editor.putFloat("scale", (float) scale);
		editor.commit();
	}

	public float getActImgScale() {
		return sp.getFloat("scale", 1);
	}

	/*昵称*/
	public String getNickname() {
		return sp.getString("nickName", "");
	}

	public void setNickname(String nickName) {
		editor.putString("nickName", nickName);
		editor.commit();
	}

	/*登录手机号*/
	public String getPhoneNumber() {
		// Shares the key "name" with getName and setName. Either setter overwrites the other, and
		// only the absent-key default differs: "0000" here, "" in getName.
		return sp.getString("name", "0000");
	}

	public void setPhoneNumber(String phoneNumber) {
		editor.putString("name", phoneNumber);
		editor.commit();
	}

	/*消息id*/
	public void setNoticeID(String noticeId) {
		editor.putString("noticeId", noticeId);
		editor.commit();
	}

	public String getNoticeID() {
		return sp.getString("noticeId", "");
	}
	
	
	public void setIsShowNotice(Boolean IsShowNotice) {
		editor.putBoolean("IsShowNotice", IsShowNotice);
		editor.commit();
	}

	public boolean getIsShowNotice() {
		// Defaults to true. isShowGuide, isNewsChecked, isTradeChecked and isFirst also default to
		// true, so on a fresh file they all read as enabled.
		return sp.getBoolean("IsShowNotice", true);
	}
	

	public void setUserId(String userId) {
		editor.putString("userId", userId);
		editor.commit();
	}

	public String getUserId() {
		// "-1" is returned when no id is stored, and clear writes "-1" back, so both states read
		// the same.
		return sp.getString("userId", "-1");
	}

	public void setTempPasswd(String passwd) {
		editor.putString("Temppasswd", passwd);
		editor.commit();
	}

	public String getTempPasswd() {
		return sp.getString("Temppasswd", "");
	}

	/*启动页图片链接地址*/
	public void setActUrl(String actUrl) {
		editor.putString("actUrl", actUrl);
		editor.commit();
	}

	/*数据备份*/
	public void setdataStr(String dataStr) {
		editor.putString("dataStr", dataStr);
		editor.commit();
	}
	/*数据获取*/
	public String getdataStr(){
		return sp.getString("dataStr", "");
	}

	/*是否跳转到升级页面*/
	public void setJumpUpdata(boolean isJump) {
		editor.putBoolean("isJump", isJump);
		editor.commit();
	}

	public Boolean getJumpUpdata() {
		return sp.getBoolean("isJump", false);
	}

	/*是否显示产品指南*/
	public void setIsShowGuide(boolean isShowGuide) {
		editor.putBoolean("isShowGuide", isShowGuide);
		editor.commit();
	}

	public boolean getIsShowGuide() {
		return sp.getBoolean("isShowGuide", true);
	}

	public String getActUrl() {
		return sp.getString("actUrl", "");
	}

	/*清空设置画布*/
	public void setIsClearCanvas(boolean isClearCanvas) {
		editor.putBoolean("isClearCanvas", isClearCanvas);
		editor.commit();
	}

	public boolean getIsClearCanvas() {
		return sp.getBoolean("isClearCanvas", false);
	}

	public void setIsOtherLogin(int isLogin) {
		// The int is stored under the key isLogin and reads back as 0 when absent.
		editor.putInt("isLogin", isLogin);
		editor.commit();
	}

	public int getIsOtherLogin() {
		return sp.getInt("isLogin", 0);
	}
	/*新闻快讯*/
	public void setIsNewsChecked(boolean isNewsChecked) {
		editor.putBoolean("isNewsChecked", isNewsChecked);
		editor.commit();
	}

	public boolean getIsNewsChecked() {
		return sp.getBoolean("isNewsChecked", true);
	}
	/*交易提醒*/
	public void setIsTradeChecked(boolean isTradeChecked) {
		editor.putBoolean("isTradeChecked", isTradeChecked);
		editor.commit();
	}

	public boolean getIsTradeChecked() {
		return sp.getBoolean("isTradeChecked", true);
	}
	/*新版本*/
	public void setNewVersion(String newVersion) {
		editor.putString("newVersion", newVersion);
		editor.commit();
	}

	public String getNewVersion() {
		return sp.getString("newVersion", "");
	}
	
	/*是否第一次进入*/
	public void setIsFirst(boolean isFirst) {
		editor.putBoolean("isFirst", isFirst);
		editor.commit();
	}

	public boolean getisFirst() {
		return sp.getBoolean("isFirst", true);
	}
	
	public void setProxyScale(String proxyScale) {
		editor.putString("proxyScale", proxyScale);
		editor.commit();
	}

	public String getProxyScale() {
		return sp.getString("proxyScale", "");
	}
	
	/*认证成功真实姓名*/
	public void setLocalName(String name) {
		editor.putString("localName", name);
		editor.commit();
	}
	
	public String getLocalName() {
		return sp.getString("localName", "");
	}
	/*认证成功身份证号*/
	public void setLocalCredId(String credId) {
		editor.putString("localCredId", credId);
		editor.commit();
	}
	/*认证成功身份证号*/
	public String getLocalCredId() {
		return sp.getString("localCredId", "");
	}

	/*深度序列化，缓存数据*/
	public <K extends Serializable, V extends Serializable> void putMap(
			Context context, String key, Map<K, V> map) {
		// Any serialization error is only printed, so the caller cannot tell whether the map was
		// saved.
		try {
			put(context, key, map);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获得保存在本地的泛型的Map
	 * 
	 * @param context
	 *            上下文对象
	 * @param key
	 *            保存的标示
	 * @return 返回存在本地的Map
	 */
	public <K extends Serializable, V extends Serializable> Map<K, V> getMap(
			Context context, String key) {
		Map<K, V> map = null;
		try {
			// The cast checks only that the object is a Map; the key and value types are not
			// verified. A stored non-Map, a missing entry or a read failure all end with null
			// being returned.
			map = (Map<K, V>) get(context, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 保存 存储的对象可以不是map对象
	 * 
	 * @param context
	 *            上下文对象
	 * @param key
	 *            保存的标示
	 * @param obj
	 *            将对象进行序列化并存放在本地
	 * @throws IOException
	 */
	public void put(Context context, String key, Object obj) throws IOException {
		// A null object writes nothing, so any earlier value under the key is left in place.
		if (obj == null) {// 判断对象是否为空
			return;
		}
		// 创建字节输出流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 创建对象输出流，并封装字节流
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		// 将对象写入字节流
		oos.writeObject(obj);
		// 将字节流编码成base64的字符串
		String objectStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		baos.close();
		oos.close();

		// Base64.DEFAULT adds line breaks to long output; get decodes with the same flag, so the
		// string round-trips.
		putString(context, key, objectStr);
	}

	/**
	 * 将取出的对象进行反序列化
	 * 
	 * @param context
	 *            上下文对象
	 * @param key
	 *            保存的标示
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public Object get(Context context, String key) throws IOException,
			ClassNotFoundException {
		// getString returns "" for a missing key, which the emptiness check turns into a null
		// result.
		String wordBase64 = getString(context, key);
		// 将base64格式字符串还原成byte数组
		if (TextUtils.isEmpty(wordBase64)) { // 不存在数据
			return null;
		}
		byte[] objBytes = Base64.decode(wordBase64.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(objBytes);
		// The stored class must be loadable when this runs. Otherwise ClassNotFoundException
		// reaches the caller of get; getMap catches it.
		ObjectInputStream ois = new ObjectInputStream(bais);
		// 将byte数组转换成产品对象
		Object obj = ois.readObject();
		bais.close();
		ois.close();
		return obj;
	}

	/**
	 * 将字符串保存到sp里面
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public void putString(Context context, String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public String getString(Context context, String key) {
		// The default is "", which get treats as "no stored object".
		return sp.getString(key, "");
	}

	public String getName() {
		return sp.getString("name", "");
	}

	public void setName(String name) {
		editor.putString("name", name);
		editor.commit();
	}
	
	public void setIsShowClient(Boolean isShowUrl) {
		editor.putBoolean("isShowUrl", isShowUrl);
		editor.commit();
	}
	
	public boolean getIsShowClient() {
		return sp.getBoolean("isShowUrl", false);
	}
	//用户状态
	public void setUserState(int userState){
		editor.putInt("userState", userState);
		editor.commit();
	}
	
	public int getUserState(){
		return sp.getInt("userState", 0);
	}
	
	// Keeps the password's digest, never the password itself.
	public void setPasswd(String passwd){
		// Only the string produced by CipherUtil.generatePassword is stored, and getPasswd returns
		// that string. A check against user input must pass the input through the same method
		// first.
		editor.putString("passwd", CipherUtil.generatePassword(passwd));
		editor.commit();
	}
	public String getPasswd(){
		return sp.getString("passwd", "");
	} 
	public void setSignBankName(String signingBankName){
		editor.putString("signingBankName", signingBankName);
		editor.commit();
	}
	public String getSignBankName(){
		return sp.getString("signingBankName", "");
	}
	public void setSignBankCard(String signingBankCard){
		editor.putString("signingBankCard", signingBankCard);
		editor.commit();
	}

	public String getSignBankCard(){
		return sp.getString("signingBankCard", "");
	}
	/*签约银行卡银行id*/
	public void setSignBankId(String signingBankId){
		editor.putString("signingBankId", signingBankId);
		editor.commit();
	}
	/*签约银行卡银行id*/
	public String getSignBankId(){
		return sp.getString("signingBankId", "");
	}
	/*证券账户*/
	public void setCredId(String credId){
		editor.putString("credId", credId);
		editor.commit();
	}
	/*证券账户*/
	public String getCredId(){
		return sp.getString("credId", "");
	}
	/*证券绑卡状态*/
	public void setBandCard(int num){
		// The card state sits under the generic key "num" and defaults to 0.
		editor.putInt("num", num);
		editor.commit();
	}
	/*证券绑卡状态*/
	public int getBandCard(){
		return sp.getInt("num", 0);
	}
	public void setIsShowImg(Boolean isShowImg){
		editor.putBoolean("isShowImg", isShowImg);
		editor.commit();
	}
	public boolean getIsShowImg(){
		return sp.getBoolean("isShowImg", false);
	}
	public String getAccImageUrl(){
		return sp.getString("accImageUrl", "");
	}
	public void setAccImageUrl(String accImageUrl){
		editor.putString("accImageUrl", accImageUrl);
		editor.commit();
	}
	public void setPagerIndex(int pagerIndex){
		editor.putInt("pagerIndex", pagerIndex);
		editor.commit();
	}
	public int getPagerIndex(){
		return sp.getInt("pagerIndex", 0);
	}
	public void setLastClose(String lastClose){
		editor.putString("lastClose", lastClose);
		editor.commit();
	}
	public String getLastClose(){
		// Price getters return the string "0" when unset, not an empty string.
		return sp.getString("lastClose", "0");
		
	}
	public void setLowPrice(String lowPrice){
		editor.putString("lowPrice", lowPrice);
		editor.commit();
	}
	public String getLowPrice(){
		return sp.getString("lowPrice", "0");
	}
	public void setHighPrice(String highPrice){
		editor.putString("highPrice", highPrice);
		editor.commit();
	}
	public String getHighPrice(){
		return sp.getString("highPrice", "0");
	}
	public void setOpenVolume(float openVolume){
		editor.putFloat("openVolume", openVolume);
		editor.commit();
	}
	public float getOpenVolume(){
		return sp.getFloat("openVolume", 0);
	}
	public void setFragmentIndex(int fragmentIndex){
		editor.putInt("fragmentIndex", fragmentIndex);
		editor.commit();
	}
	public int getFragmentIndex(){
		return sp.getInt("fragmentIndex", 0);
	}
	public void setTitlesIndex(int titlesIndex){
		editor.putInt("titlesIndex", titlesIndex);
		editor.commit();
	}
	public int getTitlesIndex(){
		// Defaults to 2, unlike the other index keys, which default to 0.
		return sp.getInt("titlesIndex", 2);
	}
	public void setInstrumentIndex(int instrumentIndex){
		editor.putInt("instrumentIndex", instrumentIndex);
		editor.commit();
	}
	public int getInstrumentIndex(){
		return sp.getInt("instrumentIndex", 0);
	}
	public void setInstrumentId(String instrumentId){
		editor.putString("instrumentId", instrumentId);
		editor.commit();
	}
	/*合约*/
	public String getInstrumentId(){
		return sp.getString("instrumentId", "");
	}
	/*城市*/
	public void setCurrentCity(String city){
		editor.putString("city", city);
		editor.commit();
	}
	public String getCurrentCity(){
		return sp.getString("city", "");
	}
	/*城市id*/
	public void setCurrentCityID(String cityID){
		editor.putString("cityID", cityID);
		editor.commit();
	}
	public String getCurrentCityID(){
		return sp.getString("cityID", "");
	}
	
	/**
	 * Each call commits on its own, so clear makes twelve separate writes. Keys not listed, such
	 * as passwd, signingBankName, signingBankId, city and the launch-image values, survive.
	 * setName and setPhoneNumber both write "" to "name". After clear, getPhoneNumber therefore
	 * returns "", not its "0000" default, because the key now exists.
	 */
	public void clear() {
		setName("");
		setNickname("");
		setPhoneNumber("");
		setLocalName("");
		setLocalCredId("");
		setCredId("");
		setUserId("-1");
		setTempPasswd("");
		setUserState(0);
		setSignBankCard("");
		setIsShowClient(false);
		setProxyScale("");
	}
	


}
