package tallaVan;

/**
 * An argument of a rule. A formal argument (what a rule expects) has a description and a kind; an
 * actual argument (what a command or the keyboard gives) has a value; its source and input-event
 * modifiers are not kept. Kinds are Argument's codes in the low four bits, shape bits 0x100-0x800.
 */
public class DraftArgument extends Argument
{
  private String m_Description;

  public DraftArgument(String description, Object source, int kind, Object value, int modifiers, boolean tentative)
  {
    super(kind, value, tentative);
    m_Description = description;
  }

  public DraftArgument(String description, int kind)
  {
    this(description, null, kind, null, 0, false);
  }

  public String getDescription()
  {
    return m_Description;
  }

  /** A formal argument of this kind takes actual argument a: equal low four bits, and a shared shape bit if it names any. */
  public boolean accepts(DraftArgument a)
  {
    return (kind & 0xf) == (a.kind & 0xf) && ((kind & 0xf00) == 0 || (kind & a.kind & 0xf00) != 0);
  }
}
