package com.velvaren.credit.bean;

public class Page {
    /// <summary>
// 获取或设置 当前页号。
// </summary>
    public String CurrentPageIndex;
    /// <summary>
// 获取或设置 总行数。
// </summary>
    public String RowCount;

    @Override
    public String toString() {
        return "Page [RowCount=" + RowCount + ", CurrentPageIndex=" + CurrentPageIndex + "]";
    }
}
