/*
 * Declares an empty class with no fields, constants or methods.
 */
package com.misator.ame.taskcenter.business.constants;

public class TaskCenterConst {
}
