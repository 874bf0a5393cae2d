/*
 * Callback that fills a ViewHolder's views from one item and its position.
 */
package com.zenbeno.commonadapter;

public interface Convert<T>
{
	
	void convert(ViewHolder holder, T item, int position);
}
