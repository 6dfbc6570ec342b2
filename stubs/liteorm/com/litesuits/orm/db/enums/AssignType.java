/* Replacement for LiteOrm (com.litesuits.orm), which no registry here serves. */
package com.litesuits.orm.db.enums;

/**
 * 主键的赋值方式
 */
public enum AssignType {
    /** 由实体自己赋值（如服务端下发的 id） */
    BY_MYSELF
}
