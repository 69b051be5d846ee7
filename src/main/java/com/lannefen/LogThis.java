/*
 * Runtime-retained annotation for types, carrying one required string value sd.
 */
package com.lannefen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface LogThis {
	String sd();
}
