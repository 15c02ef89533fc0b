abstract class rk4{
  /******************************************
   classical 4th-order Runge-Kutta step for dy/dt = derivs(t, y)
   y[] is advanced in place by nextmove(h) and t carried on;
   dydx[] holds the derivatives at the new y after each step when keepDerivs
  ******************************************/
  double y[], dydx[];
  double t= 0;
  private double yt[], k2[], k3[], k4[];
  private boolean keepDerivs;

  public abstract void derivs(double T, double y[], double dydx[]);
  void init(int n, boolean keep){
    y= new double[n]; dydx= new double[n];
    yt= new double[n]; k2= new double[n]; k3= new double[n]; k4= new double[n];
    keepDerivs= keep;
  }
  void nextmove(double h){
    int n= y.length;
    // dydx first holds k1, the slope at the old y; yt is reused for each stage.
    derivs(t, y, dydx);
    for(int i=0; i<n; i++) yt[i]= y[i] + h/2*dydx[i];
    derivs(t+h/2, yt, k2);
    for(int i=0; i<n; i++) yt[i]= y[i] + h/2*k2[i];
    derivs(t+h/2, yt, k3);
    for(int i=0; i<n; i++) yt[i]= y[i] + h*k3[i];
    derivs(t+h, yt, k4);
    for(int i=0; i<n; i++) y[i]+= h/6*(dydx[i] + 2*k2[i] + 2*k3[i] + k4[i]);
    t+= h;
    // t is advanced first, so this slope belongs to the new time; without keep, dydx still holds
    // the old y's slope.
    if(keepDerivs) derivs(t, y, dydx);
  }
}
