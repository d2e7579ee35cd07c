package com.belvilor.android.framework.lib.data;

import java.io.Serializable;

/**
 * 服务端返回数据的基类，字段由各子类用 @Expose 声明
 */
public class DataContent implements Serializable {

	private static final long serialVersionUID = 1L;
}
