/*
 * Tagged argument value carrying an integer kind code, a payload, a tentative flag and an order
 * number. lessthan orders arguments by kind code only. toString prints the kind's label, with a
 * trailing star when the argument is tentative.
 */
package tallaVan;

public class Argument implements Ordered
{
	protected int kind;
	protected boolean tentative;
	/**
	 * Set only through setArgNo, never by the constructor, so it stays 0 until assigned.
	 */
	protected int orderNo;
	protected Object value;

	@Override
	public String toString()
	{
		String s = "";
		// Codes 1 to 15 and 256, 512, 1024 and 2048 have labels; any other code prints as an empty
		// string, plus the star if tentative.
		switch (kind)
		{
			case 1:
				s = "POINT2D";
				break;
			case 2:
				s = "RADIUS";
				break;
			case 3:
				s = "DIAMETER";
				break;
			case 4:
				s = "LENGTH";
				break;
			case 5:
				s = "VERTICAL";
				break;
			case 6:
				s = "HORIZONTAL";
				break;
			case 7:
				s = "ANGLE";
				break;
			case 8:
				s = "DANGLE";
				break;
			case 9:
				s = "PARALLEL";
				break;
			case 10:
				s = "EXTENDSTO";
				break;
			case 11:
				s = "ORTHOGONALTO";
				break;
			case 12:
				s = "TANGENTTO";
				break;
			case 13:
				s = "SHAPE";
				break;
			case 14:
				s = "NUMBEROF";
				break;
			case 15:
				s = "PERCENTAGE";
				break;
			case 256:
				s = "OTHER";
				break;
			case 512:
				s = "LINE";
				break;
			case 1024:
				s = "ARC";
				break;
			case 2048:
				s = "CIRCLE";
				break;
		}
		if (tentative)
			s += "*";
		return s;
	}

	public final boolean isTentative()
	{
		return tentative;
	}

	public Argument(int kind, Object value, boolean tentative)
	{
		this.kind = kind;
		this.value = value;
		this.tentative = tentative;
	}

	public final boolean lessthan(Ordered x)
	{
		// Casts the operand to Argument, so any other Ordered implementation throws
		// ClassCastException here.
		return kind < ((Argument) x).kind;
	}

	public final int getKind()
	{
		return kind;
	}

	public final Object getValue()
	{
		return value;
	}

	public final int getArgNo()
	{
		return orderNo;
	}

	public final void setArgNo(int no)
	{
		orderNo = no;
	}
}
