package jp.co.seltarel.petaco.net;

/** Json形式とMap形式のapi用のデータクラス共通interface */
public interface CommonReadableArray {

	/**
	 * リストの中のデータの個数を返す。
	 * 
	 * @return リスト内のデータの個数<br>
	 * 
	 */
	public int size();

	/**
	 * listから、intで値をフェッチする。
	 * 
	 * @param index
	 *            リスト内の位置(0-indexed)
	 * 
	 * @exception DataNotFoundException
	 *                不正な位置が指定された場合
	 * @exception DataTypeMismatchException
	 *                対応する型ではない場合
	 * 
	 * 
	 * @return 指定キーのint値<br>
	 * 
	 */
	public int getIntAt(int index) throws DataNotFoundException, DataTypeMismatchException;

	/**
	 * listから、longで値をフェッチする。
	 * 
	 * @param index
	 *            リスト内の位置(0-indexed)
	 * 
	 * @exception DataNotFoundException
	 *                不正な位置が指定された場合
	 * @exception DataTypeMismatchException
	 *                対応する型ではない場合
	 * 
	 * 
	 * @return 指定キーのlong値<br>
	 * 
	 */
	public long getLongAt(int index) throws DataNotFoundException, DataTypeMismatchException;

	/**
	 * listから、Object型でフェッチする。
	 * 
	 * @param index
	 *            リスト内の位置(0-indexed)
	 * 
	 * @exception DataNotFoundException
	 *                不正な位置が指定された場合
	 * @exception DataTypeMismatchException
	 *                対応する型ではない場合
	 * 
	 * 
	 * @return 指定キーのObject値<br>
	 * 
	 */
	public CommonReadableObject getObjectAt(int index) throws DataNotFoundException, DataTypeMismatchException;
}
