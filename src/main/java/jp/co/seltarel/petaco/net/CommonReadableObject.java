package jp.co.seltarel.petaco.net;

import java.util.Iterator;

/** Json形式とMap形式のapi用のデータクラス共通interface */
public interface CommonReadableObject {

	/**
	 * map形式かJson形式であることを表す。
	 * 
	 * @return map形式の場合は {@link ReadableFormat#MapBased}<br>
	 *         Json形式の場合は {@link ReadableFormat#JsonBased}<br>
	 * 
	 */
	public ReadableFormat getFormat();

	/**
	 * 内部にキーが存在するかを返す。
	 * 
	 * @param name
	 *            キーの名前
	 * 
	 * @return キーが存在する場合true<br>
	 *         ない場合false<br>
	 * 
	 */
	public boolean hasKey(String name);

	/**
	 * 内部キーのイテレータを返す。
	 * 
	 * @return イテレータ<br>
	 * 
	 */
	public Iterator<String> keys();

	/**
	 * 内部から、booleanで値をフェッチする。
	 * 
	 * @param name
	 *            キーの名前
	 * 
	 * @exception DataNotFoundException
	 * @exception DataTypeMismatchException
	 * 
	 * @return 指定キーのboolean値<br>
	 *         指定のキーが存在しない場合DataNotFoundExceptionをThrowする<br>
	 *         キーに対応した型でない場合DataTypeMismatchExceptionをThrowする<br>
	 * 
	 */
	public boolean getBoolean(String name) throws DataNotFoundException, DataTypeMismatchException;

	/**
	 * 内部から、intで値をフェッチする。
	 * 
	 * @param name
	 *            キーの名前
	 * 
	 * @exception DataNotFoundException
	 *                定義されていないキーが指定された場合
	 * @exception DataTypeMismatchException
	 *                対応する型ではない場合
	 * 
	 * @return 指定キーのint値<br>
	 * 
	 */
	public int getInt(String name) throws DataNotFoundException, DataTypeMismatchException;

	/**
	 * 内部から、longで値をフェッチする。
	 * 
	 * @param name
	 *            キーの名前
	 * 
	 * @exception DataNotFoundException
	 *                定義されていないキーが指定された場合
	 * @exception DataTypeMismatchException
	 *                対応する型ではない場合
	 * 
	 * @return 指定キーのlong値<br>
	 * 
	 */
	public long getLong(String name) throws DataNotFoundException, DataTypeMismatchException;

	/**
	 * 内部から、Stringで値をフェッチする。
	 * 
	 * @param name
	 *            キーの名前
	 * 
	 * @exception DataNotFoundException
	 *                定義されていないキー
	 * @exception DataTypeMismatchException
	 *                対応する型ではない場合
	 * 
	 * @return 指定キーのString値<br>
	 * 
	 */
	public String getString(String name) throws DataNotFoundException, DataTypeMismatchException;

	/**
	 * 内部から、CommonReadableArrayで値をフェッチする。
	 * 
	 * @param name
	 *            キーの名前
	 * 
	 * @exception DataNotFoundException
	 *                定義されていないキー
	 * @exception DataTypeMismatchException
	 *                対応する型ではない場合
	 * 
	 * @return CommonReadableArray指定キーの値<br>
	 * 
	 */
	public CommonReadableArray getArray(String name) throws DataNotFoundException, DataTypeMismatchException;

	/**
	 * 内部から、CommonReadableObjectで値をフェッチする。
	 * 
	 * @param name
	 *            キーの名前
	 * 
	 * @exception DataNotFoundException
	 *                定義されていないキー
	 * @exception DataTypeMismatchException
	 *                対応する型ではない場合
	 * 
	 * @return CommonReadableObject指定キーの値<br>
	 * 
	 */

	public CommonReadableObject getObject(String name) throws DataNotFoundException, DataTypeMismatchException;

	/**
	 * 指定されたキーの値がnull ほうどうか？
	 * 
	 * @param name
	 *            対象のキー
	 * @return true nullである。<br>
	 *         false nullではない。<br>
	 */
	public boolean isNull(String name);

	/**
	 * 内部から、intで値をフェッチする。<br>
	 * キーがない場合は与えた値を返すDefault系関数
	 * 
	 * @param name
	 *            キーの名前
	 * 
	 * @return 指定キーのint値。指定のキーがない場合は与えられたデフォルト値を返す<br>
	 * 
	 */
	public int getIntOrDefault(String name, int defaultValue);

	/**
	 * 内部から、Stringで値をフェッチする。<br>
	 * キーがない場合は与えた値を返すDefault系関数
	 * 
	 * @param name
	 *            キーの名前
	 * 
	 * @return 指定キーのString値。指定のキーがない場合は与えられたデフォルト値を返す<br>
	 * 
	 */
	public String getStringOrDefault(String name, String defaultValue);
}
