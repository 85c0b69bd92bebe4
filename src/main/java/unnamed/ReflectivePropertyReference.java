/*
 * A property reference that supplies its value through ValueSupplier by calling get, and gets its
 * reflected form from Reflection.property applied to itself.
 */
package unnamed;

public abstract class ReflectivePropertyReference extends PropertyReferenceBase implements ValueSupplier {
   public ReflectivePropertyReference(Object receiver, Class owner, String name, String signature, int arity) {
      super(receiver, owner, name, signature, arity);
   }

   @Override
   public Object getValue() {
      return this.get();
   }

   @Override
   protected KCallable computeReflected() {
      return Reflection.property(this);
   }
}
