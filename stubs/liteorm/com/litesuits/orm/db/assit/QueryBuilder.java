/* Replacement for LiteOrm (com.litesuits.orm), which no registry here serves. */
package com.litesuits.orm.db.assit;

/**
 * 查询条件：where 子句及其参数、排序
 */
public class QueryBuilder<T> {

    private final Class<T> mQueryClass;
    private String mWhere;
    private String[] mWhereArgs;
    private String mOrderBy;

    public QueryBuilder(Class<T> queryClass) {
        mQueryClass = queryClass;
    }

    /**
     * @param where     条件，参数用 ? 占位，如 "id = ?"
     * @param whereArgs 依次替换 ? 的参数
     */
    public QueryBuilder<T> where(String where, Object... whereArgs) {
        mWhere = where;
        mWhereArgs = new String[whereArgs.length];
        for (int i = 0; i < whereArgs.length; i++) {
            mWhereArgs[i] = String.valueOf(whereArgs[i]);
        }
        return this;
    }

    /**
     * 追加按某列升序
     */
    public QueryBuilder<T> appendOrderAscBy(String column) {
        mOrderBy = (mOrderBy == null ? "" : mOrderBy + ", ") + column + " ASC";
        return this;
    }

    public Class<T> getQueryClass() {
        return mQueryClass;
    }

    public String[] getWhereArgs() {
        return mWhereArgs;
    }

    /**
     * 生成对某表的查询语句
     */
    public String createSql(String tableName) {
        return "SELECT * FROM " + tableName
                + (mWhere == null ? "" : " WHERE " + mWhere)
                + (mOrderBy == null ? "" : " ORDER BY " + mOrderBy);
    }
}
