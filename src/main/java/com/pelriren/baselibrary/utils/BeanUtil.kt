package com.pelriren.baselibrary.utils

import java.lang.reflect.Field
import java.lang.reflect.Modifier

class BeanUtil {

    companion object {
        /*把 source 中的同名同类型字段复制到 target*/
        fun copyProperties(target: Any, source: Any?) {
            if (source == null) return
            val sourceFields = fields(source.javaClass).associateBy { it.name }
            for (field in fields(target.javaClass)) {
                val from = sourceFields[field.name] ?: continue
                if (!field.type.isAssignableFrom(from.type)) continue
                field.isAccessible = true
                from.isAccessible = true
                field.set(target, from.get(source))
            }
        }

        private fun fields(clazz: Class<*>): List<Field> =
            generateSequence(clazz) { it.superclass }.flatMap { it.declaredFields.asSequence() }
                .filter { !Modifier.isStatic(it.modifiers) }.toList()
    }
}
