package tallaVan.templates;

/** Anchor for loading the template resources beside this class. */
public class Templates {
}
