/*
 * A BasicArrowButton whose no-argument constructor makes it point south.
 */
package beans;

import javax.swing.plaf.basic.BasicArrowButton;

public class ArrowButton
    extends BasicArrowButton
{
    public ArrowButton()
    {
        super(SOUTH);
    }
}
