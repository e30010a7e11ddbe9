/*
 * Extends TypeSystemContext for inference and adds no members of its own.
 */
package kotlin.reflect.jvm.internal.impl.types.model

interface TypeSystemInferenceExtensionContext : TypeSystemContext
