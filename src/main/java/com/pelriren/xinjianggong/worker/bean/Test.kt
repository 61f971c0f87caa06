/*
 * Declares an empty class Test that has no members of its own.
 */
package com.pelriren.xinjianggong.worker.bean

class Test
