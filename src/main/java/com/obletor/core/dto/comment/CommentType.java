/*
 * Kinds of comment targets; TAKE is the only one defined.
 */
package com.obletor.core.dto.comment;

public enum CommentType {
    TAKE;
}
