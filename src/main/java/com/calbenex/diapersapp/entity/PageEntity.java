/*
 * Carries the paging fields of a paged list reply, each filled from its JSON key through
 * ParseField; toString prints all three in one line.
 */
package com.calbenex.diapersapp.entity;

import com.calbenex.lib.annotation.ParseField;

/**
 * 分页信息, the "page" object of paged list replies.
 */
public class PageEntity {
	@ParseField(key = "nextPage")
	public int nextPage;	//下一页的页码

	@ParseField(key = "totalPages")
	public int totalPages;	//总页数

	@ParseField(key = "haveNextPage")
	public boolean haveNextPage;	//是否还有下一页

	public boolean isHaveNextPage() {
		return haveNextPage;
	}

	@Override
	public String toString() {
		return "PageEntity{" +
				"nextPage=" + nextPage +
				", totalPages=" + totalPages +
				", haveNextPage=" + haveNextPage +
				'}';
	}
}
