/*
 * Simulates a 2D electromagnetic wave on a 256×256 grid with a finite-difference time-domain
 * scheme and shows the field as a colour map. The upper half of the grid has permittivity 1 and
 * the lower half permittivity 4. A Swing timer calls actionPerformed every 50 ms, which runs step:
 * eField advances the electric field from the two magnetic arrays and injects the source, then
 * hField advances hx and hy from the new e and applies absorbing edges. drawField then paints e
 * into an offscreen image that paint copies onto the left panel. The start button creates the
 * timer on first use and later toggles pause; reset zeroes e, hx and hy and rereads the slider for
 * the source row.
 */
package MyPackage;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.MatteBorder;

// classical scheme for dense and rare media
public class Refraction extends JFrame implements ActionListener {

   /**
    * Creates new form Refraction
    */
   public Refraction() {
      // Must run first, because jPanel1 is used below to size the drawing area.
      initComponents();
      // cell amount = ysize x xsize
      // jPanel1 size = ysize*w x xsize*w
      // where w - cell size in pixel
      int size = 256; // X squre size in cells
      // With eps = 4 the wave speed in the lower half is 1/2 of that in the upper half.
      double eps = 4; // relative permittivity of the dense medium

      // Rows 0 to 127 form the rare medium and rows 128 to 255 the dense one; drawField also marks
      // this row in gray.
      this.layer = size / 2;
      // hx has one extra column and hy one extra row, so each e cell sits between a left and right
      // hx and an upper and lower hy.
      this.e = new double[size][size];
      this.hx = new double[size][size + 1]; // equal to H * mu0
      this.hy = new double[size + 1][size];
      // DD = 0.5 / 1.5 = 1/3, the weight used by the border updates in hField in the rare medium.
      this.DD = D / ( 1 + D );
      // Gives 1/4 × 0.5 = 0.125, the step weight eField uses for dense rows.
      this.D2 = 1. / eps * D;
      // A wave moves D / sqrt(eps) = 0.25 cells a step in the dense medium, so its border weight
      // is DD2 = 0.75 / 1.25 = 0.6.
      this.DD2 = ( 1 - D / Math.sqrt( eps ) ) / ( 1 + D / Math.sqrt( eps ) );
      // In continuous mode one period is 32 steps; in pulse mode the pulse is centred at step 32.
      this.cycle = 32;
      this.w = 2; // cell size in pixel
      // Timer period in milliseconds, so about 20 simulation steps per second.
      this.delay = 50;
      // 256 cells × 2 pixels gives a 512 × 512 pixel field view.
      jPanel1.setSize( w * size, w * size );
      this.image = createImage( jPanel1.getWidth(), jPanel1.getHeight() );
      // With fmax = 1 a field of ±0.5 already drives red or blue to 255, and green appears only
      // above |0.5|.
      this.fmax = 1.0;
   }

   @Override
   public void actionPerformed( ActionEvent evt ) {
      // this for autostep
      step();
   }

   @Override
   public void paint( Graphics g ) {
      // paint does not call the superclass, so the control panel is repainted here explicitly
      // before the field image is copied into jPanel1's graphics.
      jPanel2.repaint();
      Graphics gp = jPanel1.getGraphics();
      gp.drawImage( image, 0, 0, this );
      gp.dispose();
   }

   private void drawField( Graphics g ) {
      // Fills one w×w square per cell, with row y mapped to pixel y·w and column x to pixel x·w.
      for ( int y = 0; y < e.length; y++ ) {
         for ( int x = 0; x < e[y].length; x++ ) {
            setMyColor( g, e[y][x] );
            g.fillRect( w * x, w * y, w, w );
         }
      }
      g.setColor( Color.gray );
      // Draws a one-cell gray line at the first dense row to mark the boundary between the media.
      g.fillRect( 0, w * layer, w * e[0].length, w );
      repaint();
   }

   // positive field -> red, negative -> blue, large magnitude adds green
   private void setMyColor(Graphics g, double f) {
     int red, green, blue;
     // Red grows with the square root of a positive field; for example f = 0.125 gives
     // 512·sqrt(0.0625) = 128, and f ≥ 0.5 saturates at 255.
     if(f <= 0.) red = 0; else red = (int) (512 * Math.sqrt(0.5*f) / fmax);
     if(red >= 256) red = 255;
     // Green stays 0 until |f| exceeds 0.5·fmax; f = 0.75 gives 384 − 256 = 128.
     green = Math.abs((int) (512 * f / fmax)) - 256;
     if(green >= 256) green = 255; else if (green < 0) green = 0;
     // Blue mirrors the red rule for negative fields.
     if(f >= 0.) blue = 0; else blue = (int) (512 * Math.sqrt(-0.5*f) / fmax);
     if(blue >= 256 ) blue = 255;
     g.setColor( new Color( red, green, blue ) );
   }

   private void step() {
      // The E update must come first: hField reads the e values just written, and eField also
      // places the source.
      eField();
      hField();
      // draw the field
      Graphics g = image.getGraphics();
      drawField( g );
      g.dispose();
   }

   /**
    * Clears all three arrays and restarts the source clock, so each run starts from a field of
    * zero.
    */
   private void initField() {
      time = 0;
      for ( int n = 0; n < e.length; n++ ) {
         for ( int m = 0; m < e[n].length; m++ ) {
            e[n][m] = 0.;
         }
      }
      for ( int n = 0; n < hx.length; n++ ) {
         for ( int m = 0; m < hx[n].length; m++ ) {
            hx[n][m] = 0.;
         }
      }
      for ( int n = 0; n < hy.length; n++ ) {
         for ( int m = 0; m < hy[n].length; m++ ) {
            hy[n][m] = 0.;
         }
      }
      // Slider values from −100 to 100 put the source between rows 228 and 28; the default value
      // 50 gives row 78, in the rare medium. The slider is read only here, so moving it takes
      // effect at the next start or reset.
      ySource = e.length / 2 - jSlider1.getValue();
   }

   private void eField() {
      for ( int y = 0; y < layer; y++ ) {
         for ( int x = 0; x < e[y].length; x++ ) {
            // Each e cell changes by D times the curl of the four h values around it: the hy
            // values above and below and the hx values on its left and right.
            e[y][x] += D * ( hy[y + 1][x] - hy[y][x] - hx[y][x + 1] + hx[y][x] );
         }
      }
      for ( int y = layer; y < e.length; y++ ) {
         for ( int x = 0; x < e[y].length; x++ ) {
            // Same update, but with D2 = 0.125 so the wave is slower in the dense rows.
            e[y][x] += D2 * ( hy[y + 1][x] - hy[y][x] - hx[y][x + 1] + hx[y][x] );
         }
      }
      // part of field source
      double f;
      if ( jRadioButton1.isSelected() ) {
         // Pulse mode uses a derivative-of-Gaussian shape that is zero at time = cycle. With cycle
         // = 32 it peaks at about ±1.5 roughly 3 steps on either side, and is close to 0 for the
         // rest of the cycle.
         f = 8 * Math.PI/cycle * ( time - cycle ) * Math.exp( -0.5 * Math.PI / cycle * ( time - cycle ) * ( time - cycle ) );
      } else {
         f = 2 * Math.sin( 2 * Math.PI * time / cycle );
      }
      // A hard source: the cell's updated value is overwritten with f, at the column one quarter
      // of the width from the left.
      e[ySource][e[0].length / 4] = f;
      // Pulse mode repeats every 160 steps, continuous mode every 32, so time always stays within
      // one source period.
      time = ( time + 1 ) % ( jRadioButton1.isSelected() ? 5 * cycle : cycle );
   }

   private void hField() {
      // Both sizes are taken from e; hx has xsize + 1 columns and hy has ysize + 1 rows.
      int ysize = e.length; // amount of rows in 'e'
      int xsize = e[0].length; // amount of columns in 'e'
      // borders for hx & hy
      for ( int y = 0; y < ysize; y++ ) {
         // The border update is split in two. Over one hField call the net result is: new edge =
         // old neighbour − DD·(new neighbour − old edge). This first half adds DD·old edge + old
         // neighbour before the interior loops overwrite the neighbour. Rows from layer down take
         // the dense medium's weight DD2.
         double dd = y < layer ? DD : DD2;
         hx[y][0] = dd * hx[y][0] + hx[y][1];
         hx[y][xsize] = dd * hx[y][xsize] + hx[y][xsize - 1];
      }
      for ( int x = 0; x < xsize; x++ ) {
         // The top hy row lies in the rare medium and uses DD; the bottom row lies in the dense
         // medium and uses DD2.
         hy[0][x] = DD * hy[0][x] + hy[1][x];
         hy[ysize][x] = DD2 * hy[ysize][x] + hy[ysize - 1][x];
      }
      // internal points
      for ( int y = 0; y < ysize; y++ ) {
         // Starts at column 1 and stops before xsize, so the edge columns 0 and xsize are left to
         // the border steps.
         for ( int x = 1; x < xsize; x++ ) {
            // hx changes by D times the difference of the two e cells it separates horizontally.
            hx[y][x] -= D * ( e[y][x] - e[y][x - 1] );
         }
      }
      // Rows 0 and ysize of hy are skipped for the same reason and handled by the border steps.
      for ( int y = 1; y < ysize; y++ ) {
         for ( int x = 0; x < xsize; x++ ) {
            hy[y][x] -= D * ( e[y - 1][x] - e[y][x] );
         }
      }
      // back for borders
      for ( int y = 0; y < ysize; y++ ) {
         // This second half must run after the interior loops, so that hx[y][1] here is the new
         // value. It works only because the interior loops never touch the edge rows and columns.
         double dd = y < layer ? DD : DD2;
         hx[y][0] -= dd * hx[y][1];
         hx[y][xsize] -= dd * hx[y][xsize - 1];
      }
      for ( int x = 0; x < xsize; x++ ) {
         hy[0][x] -= DD * hy[1][x];
         hy[ysize][x] -= DD2 * hy[ysize - 1][x];
      }
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      buttonGroup1 = new ButtonGroup();
      jPanel1 = new JPanel();
      jPanel2 = new JPanel();
      jButton1 = new JButton();
      jButton2 = new JButton();
      jRadioButton1 = new JRadioButton();
      jRadioButton2 = new JRadioButton();
      jSlider1 = new JSlider();

      setDefaultCloseOperation( javax.swing.WindowConstants.EXIT_ON_CLOSE );

      GroupLayout jPanel1Layout = new GroupLayout( jPanel1 );
      jPanel1.setLayout( jPanel1Layout );
      jPanel1Layout.setHorizontalGroup(
         jPanel1Layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGap( 0, 513, Short.MAX_VALUE )
      );
      jPanel1Layout.setVerticalGroup(
         jPanel1Layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGap( 0, 0, Short.MAX_VALUE )
      );

      jPanel2.setBorder( new MatteBorder( null ) );

      jButton1.setText( "start" );
      jButton1.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButton1ActionPerformed( evt );
         }
      } );

      jButton2.setText( "reset" );
      jButton2.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButton2ActionPerformed( evt );
         }
      } );

      buttonGroup1.add( jRadioButton1 );
      jRadioButton1.setSelected( true );
      jRadioButton1.setText( "pulse" );

      buttonGroup1.add( jRadioButton2 );
      jRadioButton2.setText( "cont." );

      jSlider1.setMajorTickSpacing( 50 );
      jSlider1.setMinimum( -100 );
      jSlider1.setMinorTickSpacing( 25 );
      jSlider1.setOrientation( SwingConstants.VERTICAL );
      jSlider1.setPaintLabels( true );
      jSlider1.setPaintTicks( true );

      GroupLayout jPanel2Layout = new GroupLayout( jPanel2 );
      jPanel2.setLayout( jPanel2Layout );
      jPanel2Layout.setHorizontalGroup(
         jPanel2Layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup( jPanel2Layout.createSequentialGroup()
               .addContainerGap()
               .addGroup( jPanel2Layout.createParallelGroup( GroupLayout.Alignment.LEADING )
                  .addComponent( jRadioButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                  .addComponent( jRadioButton2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                  .addGroup( jPanel2Layout.createSequentialGroup()
                     .addGap( 17, 17, 17 )
                     .addGroup( jPanel2Layout.createParallelGroup( GroupLayout.Alignment.LEADING, false )
                        .addComponent( jButton2, GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE )
                        .addComponent( jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) )
                     .addGap( 0, 0, Short.MAX_VALUE ) )
                  .addGroup( GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                     .addGap( 0, 0, Short.MAX_VALUE )
                     .addComponent( jSlider1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ) ) )
               .addContainerGap() )
      );
      jPanel2Layout.setVerticalGroup(
         jPanel2Layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup( GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
               .addGap( 26, 26, 26 )
               .addComponent( jRadioButton1 )
               .addGap( 27, 27, 27 )
               .addComponent( jRadioButton2 )
               .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED, 68, Short.MAX_VALUE )
               .addComponent( jSlider1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
               .addGap( 27, 27, 27 )
               .addComponent( jButton2 )
               .addGap( 18, 18, 18 )
               .addComponent( jButton1 )
               .addGap( 37, 37, 37 ) )
      );

      GroupLayout layout = new GroupLayout( getContentPane() );
      getContentPane().setLayout( layout );
      layout.setHorizontalGroup(
         layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup( GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
               .addContainerGap()
               .addComponent( jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
               .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
               .addComponent( jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
               .addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) )
      );
      layout.setVerticalGroup(
         layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup( layout.createSequentialGroup()
               .addContainerGap()
               .addGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING, false )
                  .addComponent( jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                  .addComponent( jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) )
               .addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) )
      );

      pack();
   }// </editor-fold>//GEN-END:initComponents

   private void jButton1ActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_jButton1ActionPerformed
      // The first press zeroes the field and creates the timer; later presses switch between pause
      // and resume.
      if ( timer == null ) {
         initField();
         // The timer uses this frame as its listener, so each tick runs one step on the event
         // thread.
         timer = new Timer( delay, this );
         timer.start();
      } else if ( timer.isRunning() ) {
         jButton1.setText( "start" );
         timer.stop();
      } else {
         timer.restart();
      }
      // After start or resume the button offers pause; after pause it was already set back to
      // start above.
      if ( timer.isRunning() ) {
         jButton1.setText( "pause" );
      }
	  
   }//GEN-LAST:event_jButton1ActionPerformed

   private void jButton2ActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_jButton2ActionPerformed
      // Clears the field without touching the timer, so a running simulation goes on from zero
      // with a possibly moved source.
      initField();
	  
   }//GEN-LAST:event_jButton2ActionPerformed

   /**
    * @param args the command line arguments
    */
   public static void main( String args[] ) {
      try {
         // Picks Nimbus if it is installed; otherwise the default look and feel remains. Any
         // failure while setting it is logged, and the program still starts.
         for ( UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels() ) {
            if ( "Nimbus".equals( info.getName() ) ) {
               UIManager.setLookAndFeel( info.getClassName() );
               break;
            }
         }
      } catch ( ClassNotFoundException ex ) {
         Logger.getLogger( Refraction.class.getName() ).log( Level.SEVERE, null, ex );
      } catch ( InstantiationException ex ) {
         Logger.getLogger( Refraction.class.getName() ).log( Level.SEVERE, null, ex );
      } catch ( IllegalAccessException ex ) {
         Logger.getLogger( Refraction.class.getName() ).log( Level.SEVERE, null, ex );
      } catch ( UnsupportedLookAndFeelException ex ) {
         Logger.getLogger( Refraction.class.getName() ).log( Level.SEVERE, null, ex );
      }
      /* Create and display the form */
      EventQueue.invokeLater( new Runnable() {
         @Override
         public void run() {
            new Refraction().setVisible( true );
         }
      } );
   }

   /**
    * Fraction of a cell the wave moves per step in the rare medium.
    */
   private final double D = 0.5; // Courant number 0.5 = 1/2, 0,7071 = 1/sqrt(2)
   /**
    * Absorbing-edge weight for rows of the rare medium.
    */
   private double DD;
   private double D2; // Courant number divided by the permittivity of the dense medium
   /**
    * Absorbing-edge weight for rows of the dense medium.
    */
   private double DD2;
   private int time; // time in steps
   private int cycle; // field source variation cycle
   private int layer; // amount of rows of the rare medium above the boundary
   /**
    * Row of the source cell, set by initField from the slider.
    */
   private int ySource;
   private int delay;
   /**
    * Edge length of one cell in pixels.
    */
   private int w;
   /**
    * Field magnitude used to scale the colours.
    */
   private double fmax;
   private double[][] e;
   private double[][] hx;
   private double[][] hy;
   /**
    * Offscreen buffer that step draws into and paint copies onto jPanel1.
    */
   private Image image;
   /**
    * Null until the first start press; jButton1ActionPerformed uses this to tell the first press
    * from a pause or resume.
    */
   private Timer timer;
   // Variables declaration//GEN-BEGIN:variables
   private ButtonGroup buttonGroup1;
   private JButton jButton1;
   private JButton jButton2;
   private JPanel jPanel1;
   private JPanel jPanel2;
   private JRadioButton jRadioButton1;
   private JRadioButton jRadioButton2;
   private JSlider jSlider1;
   // End of variables declaration//GEN-END:variables
}
