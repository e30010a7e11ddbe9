/*
 * Lets a reflection-backed Java element expose its raw modifier bits through D. The static helpers
 * in DefaultImpls decode those bits into a visibility and into the abstract, final and static
 * flags.
 */
package kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure;

import java.lang.reflect.Modifier;

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities;
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility;
import kotlin.reflect.jvm.internal.impl.descriptors.java.JavaVisibilities$PackageVisibility;
import kotlin.reflect.jvm.internal.impl.descriptors.java.JavaVisibilities$ProtectedAndPackage;
import kotlin.reflect.jvm.internal.impl.descriptors.java.JavaVisibilities$ProtectedStaticVisibility;
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaModifierListOwner;

public abstract interface ReflectJavaModifierListOwner
  extends JavaModifierListOwner
{
  /**
   * Returns the modifier bit mask in the java.lang.reflect.Modifier format, which each helper
   * below decodes.
   */
  public abstract int D();
  
  public static final class DefaultImpls
  {
    /**
     * Public is tested first, then private, then protected, and protected is split by the static
     * bit. A mask with none of these three bits, such as 0, yields package visibility.
     */
    public static Visibility a(ReflectJavaModifierListOwner owner)
    {
      int i = owner.D();
      if (Modifier.isPublic(i)) {
        return Visibilities.Public.c;
      }
      if (Modifier.isPrivate(i)) {
        return Visibilities.Private.c;
      }
      if (Modifier.isProtected(i))
      {
        if (Modifier.isStatic(i)) {
          return JavaVisibilities$ProtectedStaticVisibility.c;
        }
        return JavaVisibilities$ProtectedAndPackage.c;
      }
      return JavaVisibilities$PackageVisibility.c;
    }
    
    public static boolean b(ReflectJavaModifierListOwner owner)
    {
      return Modifier.isAbstract(owner.D());
    }
    
    public static boolean c(ReflectJavaModifierListOwner owner)
    {
      return Modifier.isFinal(owner.D());
    }
    
    public static boolean d(ReflectJavaModifierListOwner owner)
    {
      return Modifier.isStatic(owner.D());
    }
  }
}
