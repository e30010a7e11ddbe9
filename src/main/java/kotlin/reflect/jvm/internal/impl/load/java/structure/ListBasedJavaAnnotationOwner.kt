/*
 * Supplies a default findAnnotation that scans the annotations list for a matching class name.
 */
package kotlin.reflect.jvm.internal.impl.load.java.structure

import kotlin.reflect.jvm.internal.impl.name.FqName

interface ListBasedJavaAnnotationOwner : JavaAnnotationOwner {
    /**
     * Annotations whose classId is null never match, the first match in list order wins, and no
     * match gives null.
     */
    override fun findAnnotation(fqName: FqName) = annotations.find { it.classId?.asSingleFqName() == fqName }
}
