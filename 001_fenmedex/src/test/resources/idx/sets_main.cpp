// Posts the constraints of sets.idx and leq_r (leqr.idx, reified) and prints the domains after
// propagation; both headers are included, as two outputs in one program.
#include "sets.hh"
#include "leqr.hh"
#include <iostream>

struct S : Space {
  S(void) {}
  S(S& s) : Space(s) {}
  Space* copy(void) { return new S(*this); }
};

int main(void) {
  S s;
  IntVar x(s, IntSet({6, 7, 9})), y0(s, IntSet({0, 2})), sum(s, 0, 50), n(s, 0, 9);
  IntVarArgs r(s, 8, -50, 50);
  ops(s, x, IntVar(s, 2, 3), r[0], r[1], r[2], r[3], r[4], r[5]);
  divs(s, x, y0, r[6], r[7]);
  sums(s, IntVarArgs({IntVar(s, 1, 2), IntVar(s, IntSet({10, 20}))}), sum);
  distinct(s, IntVarArgs({IntVar(s, 1, 2), IntVar(s, 1, 2), IntVar(s, 1, 1)}), n);
  IntVar a(s, 0, 20), b(s, 0, 20), m(s, IntSet({4, 100, 150})), y(s, 3, 9);
  mx(s, a, IntVar(s, 1, 2), IntVar(s, 8, 9));
  mn(s, b, IntVar(s, 8, 9), IntVar(s, 1, 2));
  mem(s, m, y);
  IntVar l1(s, 0, 5), l2(s, 3, 5), l3(s, 0, 5), l4(s, 0, 5);
  BoolVar h(s, 0, 1);
  leq_r(s, l1, IntVar(s, 0, 2), BoolVar(s, 1, 1));
  leq_r(s, l2, IntVar(s, 0, 2), h);
  leq_r(s, l3, l4, BoolVar(s, 0, 0));
  s.status();
  std::cout << r << " " << sum << " " << n << std::endl;
  std::cout << a << " " << b << " " << m << " " << y << " " << l1 << " " << h << " " << l3 << " " << l4 << std::endl;
}
