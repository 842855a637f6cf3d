package com.selbenix.moudle.datapick;

/**
 * Adapter can be used to supply data to wheel.
 */
public interface WheelAdapter {
	/** 
	 * 获取指定位置的内容
	 * 
	 * @return wheel item value
	 */
	public String getItem(int index);

	/** 
	 * 条目数量
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * 获取条目字符串的最大长度
	 * 
	 * @return the maximum length of an item
	 */
	public int getMaxLength();
 
}
