class charge extends rk4{
  /******************************************
   y[0, 1, 2] = X, Y and Z coordinates
   y[3, 4, 5] = Vx, Vy and Vz
   y is advanced by advanced(double deltaT) and returned by XV()
  ******************************************/
  private double E[];
  private double B;
  private double qm;

  double[] Evalue() {        return E;}
  double Bvalue() {            return B;}
  double period(){
      // Cyclotron period 2π/(qm·B), truncated to one decimal. A zero product returns 0 rather than
      // dividing by zero. Example: qm=0.01, B=50 gives 125.66 → 125 → 12.5.
      if(qm*B == 0.) return 0.;
      int period=(int)(20*Math.PI/(qm*B));
      return period/10.;
  }
  /**
   * Returns the integrator's own array, so writes by callers change the charge's state.
   */
  double[] VAvalue() {        return dydx;}
  double[] XV() {            return y;}
  void setQMEB(double qma, double ex, double ey, double ez, double b) {
    setQM(qma); setE(ex, ey, ez); setB(b);
  }; 
  void setQM(double qma) { qm= qma;}
  void setE(double ex, double ey, double ez) { E[0]= ex; E[1]= ey; E[2]= ez;}
  void setE(double v, int dir) { E[dir]= v;};
  void setB(double bb) {        B= bb;}
  void setVelocity(double[] vel){y[3]= vel[0]; y[4]= vel[1]; y[5]= vel[2];}
  void resetX(){ y[2]= y[1]= y[0]= 0;}
  void resetXV(){ y[5]= y[4]= y[3] = y[2]= y[1]= y[0]= 0;}
  void resetXV(double vel[]){ y[2]= y[1]= y[0]= 0; setVelocity(vel);}
  double[] advanced(double deltaT) { //advance one time step
    nextmove(deltaT);
    return y;
  };
  public void derivs(double T, double y[], double dydx[]){
    dydx[0]= y[3]; dydx[1]= y[4]; dydx[2]= y[5]; //derivs dydx dx/dt of y
    // This is qm(E + v×B) with B along Y: v×B = (-vz·B, 0, vx·B).
    dydx[3]= qm*(E[0] -y[5]*B);
    dydx[4]= qm*E[1];
    dydx[5]= qm*(E[2] + y[3]*B);
  }
  charge(double qm, double ex, double ey, double ez, double b){
    // The integrator is set up first because resetXV writes y; E must exist before setQMEB fills
    // it.
    super.init(6, true);
    E= new double[3];
    setQMEB(qm, ex, ey, ez, b);
    resetXV();
  }
}
