/*
 * Generic marker interface with no members, implemented by the model classes.
 */
package com.app.i2ichanger.Model;

public interface IModel<T>
{
}
