/*
 * The kinds of project; SHARED_CONTROL is the only constant.
 */
package com.obletor.core.dto.project;

public enum ProjectType {
    SHARED_CONTROL;
}
