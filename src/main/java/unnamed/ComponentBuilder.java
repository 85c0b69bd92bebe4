/*
 * Builds a Component from the module given to setModule. build checks that module with
 * Preconditions.checkBuilderRequirement before passing it, with null, to the Component
 * constructor.
 */
package unnamed;

public final class ComponentBuilder {
  private Module module;

  public final ComponentBuilder setModule(Module module) {
    this.module = module;
    return this;
  }

  public final Component build() {
    Preconditions.checkBuilderRequirement(this.module, Module.class);
    return new Component(this.module, null);
  }

  ComponentBuilder(ComponentInit componentInit) {
  }
}
